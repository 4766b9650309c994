// Part of the Bukkit stand-in: a server that loads the plugin jars in plugins/ and drives them from typed console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    public static Server current;
    /**
     * The plugin argument is ignored. Handlers are looked up at each event, not at registration as
     * in Bukkit.
     */
    public final PluginManager pluginManager = (listener, plugin) -> this.listeners.add(listener);
    private final List<Listener> listeners = new ArrayList<Listener>();
    private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
    private final Map<String, StandInPlayer> players = new HashMap<String, StandInPlayer>();
    private final Map<String, StandInWorld> worlds = new HashMap<String, StandInWorld>();
    private final TreeMap<Long, List<Runnable>> tasks = new TreeMap<Long, List<Runnable>>();
    private final Sender console = new Sender("console");
    private final File folder;
    private final PrintStream out;
    private long tick;

    public Server(final File folder, final PrintStream out) {
        this.folder = folder;
        this.out = out;
        current = this;
    }

    public static void main(final String[] args) throws Exception {
        final Server server = new Server(new File(args.length > 0 ? args[0] : "."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        for (final File jar : new File(server.folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"))) {
            server.load(new URLClassLoader(new URL[] { jar.toURI().toURL() }, Server.class.getClassLoader()));
        }
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                server.run(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        server.stop();
    }

    @SuppressWarnings("unchecked")
    public void load(final ClassLoader loader) throws Exception {
        final Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        final String name = (String) description.get("name");
        out.println("Enabling " + name + " " + description.get("version"));
        final JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(folder, "plugins" + File.separator + name), ((Map<String, Object>) description.get("commands")).keySet());
        plugins.add(plugin);
        plugin.onEnable();
    }

    public void stop() {
        for (final JavaPlugin plugin : plugins) {
            plugin.onDisable();
        }
    }

    public void schedule(final Runnable task, final long delay) {
        tasks.computeIfAbsent(tick + delay, key -> new ArrayList<Runnable>()).add(task);
    }

    public void run(final String line) throws Exception {
        final String[] words = line.trim().split(" +");
        if (words[0].equals("drop")) {
            final StandInWorld world = world(words[1]);
            world.entities.add(new DroppedItem(world, Material.getMaterial(Integer.parseInt(words[2]))));
        } else if (words[0].equals("items")) {
            out.println(words[1] + " has " + world(words[1]).getEntitiesByClasses(Item.class).size() + " dropped items");
        } else if (words[1].startsWith("/")) {
            command(words[0].equals("console") ? console : players.computeIfAbsent(words[0], StandInPlayer::new), words);
        } else {
            act(players.computeIfAbsent(words[0], StandInPlayer::new), words);
        }
        // Unlike Bukkit's 50 ms ticks, every scheduled task runs before this line returns, in
        // order of due tick, including tasks added while draining.
        while (!tasks.isEmpty()) {
            final Map.Entry<Long, List<Runnable>> due = tasks.pollFirstEntry();
            tick = due.getKey();
            for (final Runnable task : due.getValue()) {
                task.run();
            }
        }
    }

    private void command(final CommandSender sender, final String[] words) {
        final String label = words[1].substring(1);
        for (final JavaPlugin plugin : plugins) {
            final PluginCommand command = plugin.getCommand(label);
            if (command != null) {
                // The result is ignored and no command permission is checked; Bukkit checks the
                // permission and sends the usage text on false.
                command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 2, words.length));
                return;
            }
        }
        out.println("Unknown command: " + label);
    }

    private void act(final StandInPlayer player, final String[] words) throws Exception {
        final StandInInventory inventory = player.inventory;
        switch (words[1]) {
            case "perm":
                player.permissions.add(words[2]);
                break;
            case "give": {
                final String[] id = words[3].split(":");
                final boolean knockback = words[words.length - 1].equals("knockback");
                final ItemStack item = new ItemStack(Material.getMaterial(Integer.parseInt(id[0])),
                        words.length - (knockback ? 1 : 0) > 4 ? Integer.parseInt(words[4]) : 1, id.length > 1 ? Short.parseShort(id[1]) : 0);
                if (knockback) {
                    item.addUnsafeEnchantment(Enchantment.KNOCKBACK, 1);
                }
                inventory.setItem(Integer.parseInt(words[2]), item);
                break;
            }
            case "hold":
                inventory.hand = Integer.parseInt(words[2]);
                break;
            case "click": {
                final int raw = Integer.parseInt(words[2]);
                final StandInInventory top = player.menu != null ? player.menu : inventory;
                // Raw slots past the top inventory map straight to player slots 0 to 35, so the
                // first is hand slot 0; Bukkit's views put the hotbar after the other 27 player
                // slots.
                final StandInInventory clicked = raw >= 0 && raw < top.getSize() ? top : raw >= top.getSize() && raw < top.getSize() + 36 ? inventory : null;
                final ItemStack item = clicked == null ? null : clicked.getItem(raw < top.getSize() ? raw : raw - top.getSize());
                final InventoryClickEvent event = new InventoryClickEvent(player, top, clicked, item == null ? new ItemStack(Material.AIR) : item);
                // No item moves whether or not a handler cancels; only the outcome is printed.
                call(event);
                out.println(player.name + " clicks slot " + raw + (event.isCancelled() ? ": cancelled" : ": not cancelled"));
                break;
            }
            case "tp": {
                final StandInWorld world = world(words[2]);
                // This event cannot be cancelled or redirected, so the move always happens, unlike
                // Bukkit's.
                call(new PlayerTeleportEvent(player, new Location(world)));
                player.world = world;
                out.println(player.name + " is in " + world.name);
                break;
            }
            case "place": {
                final ItemStack hand = inventory.getItemInHand();
                if (hand == null || !hand.getType().isBlock()) {
                    out.println(player.name + " places nothing");
                    break;
                }
                final int amount = hand.getAmount();
                final PlacedBlock block = new PlacedBlock(player.world, hand.getType());
                call(new BlockPlaceEvent(block, player));
                if (inventory.getItemInHand() == hand && hand.getAmount() == amount) {
                    hand.setAmount(amount - 1);
                    if (amount == 1) {
                        inventory.setItemInHand(null);
                    }
                }
                out.println(player.name + " places a block, now " + block.type);
                break;
            }
            case "inv":
                out.println(player.name + "'s inventory, hand slot " + inventory.hand + ":");
                print(inventory);
                break;
            default:
                out.println("Unknown line: " + String.join(" ", words));
        }
    }

    /**
     * Handlers run in listener order with no priorities, only public methods count, and exceptions
     * propagate. Bukkit sorts by priority, includes non-public handlers and logs failures.
     */
    private void call(final Object event) throws Exception {
        for (final Listener listener : listeners) {
            for (final Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
    }

    private StandInWorld world(final String name) {
        return worlds.computeIfAbsent(name, StandInWorld::new);
    }

    private void print(final StandInInventory inventory) {
        for (int i = 0; i < inventory.getSize(); ++i) {
            if (inventory.items[i] != null) {
                out.println("  " + i + ": " + inventory.items[i]);
            }
        }
    }

    class Sender implements CommandSender {
        final String name;
        final Set<String> permissions = new HashSet<String>();
        StandInWorld world;

        Sender(final String name) {
            this.name = name;
        }

        public void sendMessage(final String message) {
            out.println("[" + name + "] " + message);
        }

        public String getName() {
            return name;
        }

        /**
         * Only names added by a perm line count; operator status and permission defaults play no
         * part, unlike Bukkit.
         */
        public boolean hasPermission(final String name) {
            return permissions.contains(name);
        }

        public void remove() {
            world.entities.remove(this);
        }
    }

    class StandInPlayer extends Sender implements Player {
        final StandInInventory inventory = new StandInInventory(InventoryType.PLAYER, 36, "Inventory");
        StandInInventory menu;

        StandInPlayer(final String name) {
            super(name);
            world = world("world");
        }

        public PlayerInventory getInventory() {
            return inventory;
        }

        /**
         * No InventoryOpenEvent fires and the returned view is empty, unlike Bukkit.
         */
        public InventoryView openInventory(final Inventory inventory) {
            menu = (StandInInventory) inventory;
            out.println(name + " opens " + menu.title + ":");
            print(menu);
            return new InventoryView() {
            };
        }

        /**
         * No InventoryCloseEvent fires, unlike Bukkit.
         */
        public void closeInventory() {
            if (menu != null) {
                out.println(name + " closes " + menu.title);
            }
            menu = null;
        }
    }

    class DroppedItem extends Sender implements Item {
        DroppedItem(final StandInWorld world, final Material type) {
            super(type.name());
            this.world = world;
        }
    }

    class StandInWorld implements World {
        final String name;
        final List<Entity> entities = new ArrayList<Entity>();

        StandInWorld(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public Collection<Entity> getEntitiesByClasses(final Class<?>... classes) {
            final List<Entity> found = new ArrayList<Entity>();
            for (final Entity entity : entities) {
                for (final Class<?> type : classes) {
                    if (type.isInstance(entity)) {
                        found.add(entity);
                        break;
                    }
                }
            }
            return found;
        }
    }

    static class PlacedBlock implements Block {
        final World world;
        Material type;

        PlacedBlock(final World world, final Material type) {
            this.world = world;
            this.type = type;
        }

        public World getWorld() {
            return world;
        }

        public void setType(final Material type) {
            this.type = type;
        }
    }

    public static class StandInInventory implements PlayerInventory {
        final InventoryType type;
        final String title;
        final ItemStack[] items;
        int hand;

        public StandInInventory(final InventoryType type, final int size, final String title) {
            this.type = type;
            this.title = title;
            this.items = new ItemStack[size];
        }

        public int getSize() {
            return items.length;
        }

        public String getName() {
            return title;
        }

        public InventoryType getType() {
            return type;
        }

        public ItemStack getItem(final int index) {
            return items[index];
        }

        public void setItem(final int index, final ItemStack item) {
            items[index] = item == null ? null : new ItemStack(item);
        }

        public HashMap<Integer, ItemStack> addItem(final ItemStack... stacks) {
            final HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
            for (int i = 0; i < stacks.length; ++i) {
                // Each stack fills the first empty slot whole, with no merging into similar stacks
                // or splitting past the maximum stack size, whereas Bukkit merges and splits.
                final int free = Arrays.asList(items).indexOf(null);
                if (free < 0) {
                    left.put(i, stacks[i]);
                } else {
                    setItem(free, stacks[i]);
                }
            }
            return left;
        }

        public boolean contains(final ItemStack item) {
            return Arrays.asList(items).contains(item);
        }

        public ItemStack getItemInHand() {
            return items[hand];
        }

        public void setItemInHand(final ItemStack stack) {
            setItem(hand, stack);
        }
    }
}
