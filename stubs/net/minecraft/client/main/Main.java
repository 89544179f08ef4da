// Stand-in for the host: the game as Forge starts it. Loads the mod and its event subscribers, starts the integrated
// server (a flat level with one operator player) and a client joined to it, then runs the typed lines: /commands,
// tick, summon, key, click, look and frame. At the end of input the player leaves and the server stops.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.TransformingClassLoader;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.spongepowered.asm.mixin.MixinEnvironment;

public final class Main {
    private static Main running;
    private static boolean modsLoaded;
    private final PrintStream out;
    private final MinecraftServer server = new MinecraftServer();
    private final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    private final Map<String, Integer> keys = new HashMap<>();
    private Minecraft minecraft;
    private ServerPlayer serverPlayer;

    private Main(PrintStream out) {
        this.out = out;
    }

    /**
     * The game's Main parses launch options such as the username and game directory; this one
     * ignores its arguments and reads lines from standard input.
     */
    public static void main(String[] args) throws IOException {
        Main game = start(System.out);
        game.run(System.in);
    }

    /** The running game, started on first use (one per JVM, as the mod's registrations are global). */
    public static synchronized Main start(PrintStream out) {
        if (running == null) {
            running = new Main(out);
            running.boot();
        }
        return running;
    }

    public MinecraftServer server() {
        return server;
    }

    public Minecraft client() {
        return minecraft;
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /** Loads the mods (once a JVM) and posts the registration events on the mod bus, for the game and the data run. */
    public static synchronized IEventBus loadMods(PrintStream out) {
        // One bus serves every mod here; Forge gives each mod its own event bus.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        if (modsLoaded) return modBus;
        modsLoaded = true;
        FMLEnvironment.dist = Dist.CLIENT;
        Bootstrap.m_135870_();
        loadMods(modBus, out);
        // Forge fires RegisterEvent for every registry, in a set order; only these four get one
        // here.
        for (var registry : List.of(ForgeRegistries.BLOCKS, ForgeRegistries.ITEMS, ForgeRegistries.ENTITY_TYPES, ForgeRegistries.BLOCK_ENTITY_TYPES)) {
            modBus.post(new RegisterEvent(registry));
        }
        modBus.post(new EntityAttributeCreationEvent());
        return modBus;
    }

    private void boot() {
        IEventBus modBus = loadMods(out);
        // Forge dispatches setup events to mods in parallel on worker threads; here each is posted
        // on this thread in turn.
        modBus.post(new FMLCommonSetupEvent());

        minecraft = new Minecraft();
        minecraft.f_91065_.setListener(out::println);
        modBus.post(new RegisterKeyMappingsEvent(minecraft.f_91066_));
        Map<ModelLayerLocation, LayerDefinition> layers = new HashMap<>();
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(layers));
        minecraft.setEntityModels(new EntityModelSet(layers));
        Map<EntityType<?>, EntityRendererProvider<?>> renderers = new HashMap<>();
        Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new HashMap<>();
        modBus.post(new EntityRenderersEvent.RegisterRenderers(renderers, blockEntityRenderers));
        minecraft.getBlockEntityRenderDispatcher().bake(blockEntityRenderers, new BlockEntityRendererProvider.Context(minecraft.m_167973_()));
        minecraft.m_91290_().bake(renderers, PlayerRenderer::new,
                new EntityRendererProvider.Context(minecraft.m_91290_()));
        modBus.post(new EntityRenderersEvent.AddLayers(minecraft.m_91290_()));
        modBus.post(new FMLClientSetupEvent());

        startServer();
        joinClient();
        out.println("[launcher] mixin config " + String.join(", ", MixinEnvironment.getCurrentEnvironment().getMixinConfigs())
                + " applied to " + TransformingClassLoader.mixedInClasses().stream().map(c -> c.substring(c.lastIndexOf('.') + 1)).sorted().toList());
    }

    /** Finds the mods (their @Mod classes) and subscribers by reading the mod file's classes, as Forge does. */
    private static void loadMods(IEventBus modBus, PrintStream out) {
        try {
            for (URL modsToml : java.util.Collections.list(Main.class.getClassLoader().getResources("META-INF/mods.toml"))) {
                Path root = Path.of(modsToml.toURI()).getParent().getParent();
                List<ClassNode> classes;
                try (Stream<Path> files = Files.walk(root)) {
                    classes = files.filter(f -> f.toString().endsWith(".class")).map(Main::read).toList();
                }
                for (ClassNode node : classes) {
                    // Forge orders mods by their declared dependencies before constructing them;
                    // here they are constructed in the order the files are walked.
                    if (annotation(node, "Lnet/minecraftforge/fml/common/Mod;") != null) {
                        Object mod = Class.forName(Type.getObjectType(node.name).getClassName()).getConstructor().newInstance();
                        out.println("[launcher] constructed mod " + annotationValue(annotation(node, "Lnet/minecraftforge/fml/common/Mod;"), "value")
                                + " (" + mod.getClass().getName() + ")");
                    }
                }
                for (ClassNode node : classes) {
                    AnnotationNode subscriber = annotation(node, "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;");
                    if (subscriber == null) continue;
                    Object dists = annotationValue(subscriber, "value");
                    if (dists instanceof List<?> list && list.stream().noneMatch(d -> ((String[]) d)[1].equals(FMLEnvironment.dist.name()))) continue;
                    Object bus = annotationValue(subscriber, "bus");
                    boolean modBusSubscriber = bus != null && ((String[]) bus)[1].equals("MOD");
                    (modBusSubscriber ? modBus : MinecraftForge.EVENT_BUS).register(Class.forName(Type.getObjectType(node.name).getClassName()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException | URISyntaxException e) {
            throw new IllegalStateException("Could not load the mod", e);
        }
    }

    private static ClassNode read(Path file) {
        try (InputStream in = Files.newInputStream(file)) {
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            return node;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static AnnotationNode annotation(ClassNode node, String desc) {
        if (node.visibleAnnotations == null) return null;
        return node.visibleAnnotations.stream().filter(a -> a.desc.equals(desc)).findFirst().orElse(null);
    }

    private static Object annotationValue(AnnotationNode annotation, String name) {
        if (annotation.values == null) return null;
        for (int i = 0; i < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals(name)) return annotation.values.get(i + 1);
        }
        return null;
    }

    private void startServer() {
        // A fixed path; Forge reads server configs from the world's own serverconfig folder,
        // copying from defaultconfigs when a file is absent.
        loadServerConfig(Path.of("run", "serverconfig", "deluxelib-server.toml"));
        reloadData();
        CommandBuildContext context = new CommandBuildContext();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_(), context));
        serverPlayer = server.placeNewPlayer("Dev", 0.0, 0.0, 0.0);
    }

    /** Loads the mods' SERVER configs from a file, as a server start does. */
    public void loadServerConfig(Path file) {
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            if (config.getType() != ModConfig.Type.SERVER) continue;
            try {
                // Every SERVER config is loaded from this one file; Forge gives each config its
                // own file name.
                config.load(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            out.println("[launcher] loaded SERVER config " + file + (Files.exists(file) ? "" : " (not there: defaults)"));
        }
    }

    /** Data packs: item tags and the reload listeners mods add, all read from data/ on the class path. */
    private void reloadData() {
        ResourceManager resources = new ResourceManager(Main.class.getClassLoader());
        resources.m_214159_("tags/items", ".json").forEach((file, path) -> {
            String tag = file.m_135815_().substring("tags/items/".length(), file.m_135815_().length() - ".json".length());
            try {
                JsonElement json = JsonParser.parseString(Files.readString(path));
                java.util.Set<ResourceLocation> members = new java.util.HashSet<>();
                // Each value is read as a plain item id; the game also accepts #tag references and
                // objects with an id and a required flag, and honours a replace field.
                json.getAsJsonObject().getAsJsonArray("values").forEach(v -> members.add(new ResourceLocation(v.getAsString())));
                ((ForgeRegistry<?>) ForgeRegistries.ITEMS).bindTag(new ResourceLocation(file.m_135827_(), tag), members);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(event);
        event.getListeners().forEach(listener -> listener.reload(resources));
    }

    private void joinClient() {
        ClientLevel level = new ClientLevel(server.m_129783_().m_46472_());
        LocalPlayer player = new LocalPlayer(minecraft, level, "Dev");
        player.m_20234_(serverPlayer.m_19879_());
        player.m_20084_(serverPlayer.m_20148_());
        player.m_7678_(serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_(), 0.0F, 0.0F);
        minecraft.f_91073_ = level;
        minecraft.f_91074_ = player;
        minecraft.m_91118_(player);
        level.m_104627_(player.m_19879_(), player);
        serverPlayer.m_150109_().m_6836_(0, new ItemStack(Items.f_42383_));
        player.m_150109_().m_6836_(0, new ItemStack(Items.f_42383_));
        serverPlayer.connection.setClientListener(new ClientPacketListener(minecraft));
        Connection.setLocal(serverPlayer.connection);
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands, new CommandBuildContext()));
        out.println("[launcher] Dev joined the game at (0, 0, 0), holding an iron sword");
    }

    /** Reads lines until the end of input, then stops the server. */
    public void run(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            out.println("> " + line);
            execute(line);
        }
        leave();
        server.stop();
        ModLoadingContext.get().getConfigs().stream().filter(c -> c.getType() == ModConfig.Type.SERVER).forEach(ModConfig::unload);
        out.println("[launcher] end of input: server stopped");
    }

    /** The player leaves as in the game: the client logs out, the server logs the player out, each level unloads. */
    private void leave() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(minecraft.f_91074_));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(serverPlayer));
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(minecraft.f_91073_));
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(server.m_129783_()));
    }

    public void execute(String line) {
        String[] words = line.split("\\s+");
        try {
            switch (line.startsWith("/") ? "/" : words[0]) {
                case "/" -> command(line.substring(1));
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "summon" -> summon(words);
                case "key" -> key(words[1], words.length > 2 ? words[2] : "press");
                case "click" -> click(words[1], words.length > 2 ? words[2] : "press");
                case "look" -> look(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
                case "frame" -> frame();
                default -> out.println("Unknown launcher line; use /<command>, tick [N], summon <type> [x y z], key <name> [down|up], "
                        + "click attack|use|pick [down|up], look <yaw> <pitch> or frame");
            }
        } catch (RuntimeException e) {
            out.println("Error: " + e);
        }
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            minecraft.tick();
            // One frame per tick, always at partial tick 1.0; the game draws frames as fast as it
            // can, with the partial tick between 0 and 1.
            minecraft.renderFrame(1.0F);
        }
    }

    /** The server's command tree first; a command only the client's tree can parse runs on the client. */
    private void command(String command) {
        CommandSourceStack source = new CommandSourceStack(serverPlayer::m_213846_, serverPlayer.m_20182_(), serverPlayer.m_284548_(), 4, serverPlayer);
        var dispatcher = server.m_129892_().m_82094_();
        var parse = dispatcher.parse(command, source);
        LocalPlayer player = minecraft.f_91074_;
        CommandSourceStack clientSource = new CommandSourceStack(player::m_213846_, player.m_20182_(), null, 4, player);
        if ((parse.error() != null || parse.node().getCommand() == null)
                && clientCommands.parse(command, clientSource).error() == null) {
            try {
                clientCommands.execute(command, clientSource);
            } catch (CommandSyntaxException e) {
                clientSource.m_81352_(net.minecraft.network.chat.Component.m_237113_(e.getMessage()));
            }
            return;
        }
        server.m_129892_().m_230957_(source, command);
        serverPlayer.connection.handleClientbound();
    }

    private void summon(String[] words) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(words[1]));
        if (type == null || !type.m_20654_()) {
            out.println("Unable to summon entity: unknown type " + words[1]);
            return;
        }
        Entity entity = type.m_20615_(server.m_129783_());
        double x = words.length > 4 ? Double.parseDouble(words[2]) : serverPlayer.m_20185_();
        double y = words.length > 4 ? Double.parseDouble(words[3]) : serverPlayer.m_20186_();
        double z = words.length > 4 ? Double.parseDouble(words[4]) : serverPlayer.m_20189_();
        entity.m_7678_(x, y, z, 0.0F, 0.0F);
        if (server.m_129783_().m_7967_(entity)) out.println("Summoned new " + entity.m_7755_().getString() + " (#" + entity.m_19879_() + ")");
    }

    /** GLFW key codes by name (KP_5, W, H...), read from the GLFW class file without loading it (no natives). */
    private int keyCode(String name) {
        if (keys.isEmpty()) {
            try (InputStream in = Main.class.getClassLoader().getResourceAsStream("org/lwjgl/glfw/GLFW.class")) {
                ClassNode node = new ClassNode();
                new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
                for (FieldNode field : node.fields) {
                    if (field.name.startsWith("GLFW_KEY_") && field.value instanceof Integer code) keys.put(field.name.substring(9), code);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        Integer code = keys.get(name.toUpperCase(Locale.ROOT));
        if (code == null) throw new IllegalArgumentException("Unknown key " + name);
        return code;
    }

    private void key(String name, String how) {
        int code = keyCode(name);
        if (!how.equals("up")) {
            KeyMapping.press(InputConstants.Type.KEYSYM, code, true);
            MinecraftForge.EVENT_BUS.post(new InputEvent.Key(code, 0, 1, 0));
        }
        if (!how.equals("down")) {
            KeyMapping.press(InputConstants.Type.KEYSYM, code, false);
            MinecraftForge.EVENT_BUS.post(new InputEvent.Key(code, 0, 0, 0));
        }
    }

    private void click(String button, String how) {
        int code = switch (button) {
            case "attack" -> 0;
            case "use" -> 1;
            case "pick" -> 2;
            default -> throw new IllegalArgumentException("Unknown button " + button);
        };
        // Forge also posts InputEvent.MouseButton.Post after the game handles a button; only Pre
        // is posted here.
        if (!how.equals("up") && !MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(code, 1, 0))) {
            KeyMapping.press(InputConstants.Type.MOUSE, code, true);
        }
        if (!how.equals("down") && !MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(code, 0, 0))) {
            KeyMapping.press(InputConstants.Type.MOUSE, code, false);
        }
    }

    private void look(float yaw, float pitch) {
        LocalPlayer player = minecraft.f_91074_;
        player.m_146922_(yaw);
        player.m_146926_(pitch);
        player.f_19859_ = yaw;
        player.f_19860_ = pitch;
        player.f_20885_ = yaw;
        player.f_20883_ = yaw;
    }

    private void frame() {
        if (minecraft.lastFrame().isEmpty()) out.println("frame: nothing drawn (run tick first)");
        minecraft.lastFrame().forEach((type, drawn) -> out.printf(Locale.ROOT, "frame: %s: %d vertices, last (%.3f, %.3f, %.3f)%n",
                type, drawn.vertices(), drawn.lastVertex().x(), drawn.lastVertex().y(), drawn.lastVertex().z()));
        var camera = minecraft.f_91063_.m_109153_();
        out.printf(Locale.ROOT, "camera: yaw %.1f pitch %.1f at (%.2f, %.2f, %.2f), %s, on %s%n", camera.m_90590_(), camera.m_90589_(),
                camera.m_90583_().f_82479_, camera.m_90583_().f_82480_, camera.m_90583_().f_82481_, minecraft.f_91066_.m_92176_(),
                minecraft.m_91288_() == minecraft.f_91074_ ? "the player" : minecraft.m_91288_().m_7755_().getString());
        out.println("overlays: " + String.join(", ", minecraft.f_91063_.drawnOverlays()));
    }
}
