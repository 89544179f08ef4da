/*
 * Checks that statue block entities are drawn with their configured offsets, scale and resting
 * animation, and that the statuetune client command and the numpad keys change those values live
 * for one target statue. A static initializer does what mod loading would do: it adds a layer
 * listener on the mod bus, registers the block entity types through a deferred register on a
 * private bus, and registers both statues with a config. It then rebakes the model layers so the
 * renderer, built last, can find the head layer. The draw helper renders a fresh block entity and
 * reads back the last vertex, and clientCommand rebuilds the client command tree. Chat and action
 * bar text confirm each tuner step, and after each test the tuner is switched off and untargeted.
 */
package net.lorlelio.deluxelib.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.lorlelio.deluxelib.GameTest;
import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StatueTest extends GameTest {

    /**
     * Both configs and the layer listener use this one location, so the layer baked in the static
     * initializer is the one the renderer looks up for either statue.
     */
    private static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("deluxelibtest", "bust"), "main");
    /**
     * draw looks up the buffer by a render type made from this texture, so a statue drawn with
     * another texture would read as nothing drawn.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("deluxelibtest", "textures/block/bust.png");
    /** At rest the head sits one block (16 pixels) to the side of its baked place. */
    private static final AnimationDefinition RESTING = new AnimationDefinition(1.0F, false, Map.of("head", List.of(
            new AnimationChannel(AnimationChannel.Targets.f_232250_,
                    new Keyframe(0.0F, new Vector3f(16, 0, 0), AnimationChannel.Interpolations.f_232229_)))));
    /**
     * The two configs are identical apart from the name, so any difference the tests see between
     * bust and pedestal comes from the tuner alone.
     */
    private static final StatueConfig BUST = config("bust");
    private static final StatueConfig PEDESTAL = config("pedestal");
    /**
     * An anonymous subclass whose instance initializer sets the default state, with that property
     * at NORTH; both block entity types are bound to this one block, and draw builds each statue
     * from its default state.
     */
    private static final Block STATUE_BLOCK = new Block(false) {{
        registerDefaultState(new BlockState(this, Map.of(BlockStateProperties.f_61374_, Direction.NORTH)));
    }};
    /**
     * Assigned once in the static initializer; get() only resolves after the RegisterEvent posted
     * there.
     */
    private static final RegistryObject<BlockEntityType<StatueBlockEntity>> BUST_ENTITY;
    private static final RegistryObject<BlockEntityType<StatueBlockEntity>> PEDESTAL_ENTITY;
    private static final StatueRenderer RENDERER;

    static {
        // As a mod does it: the layer and the block entity types on the mod's buses, the statues in the registry.
        var modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // This listener only runs when RegisterLayerDefinitions is posted further down; it
        // supplies a root with one child, head, a single 16-pixel cube, which is the part RESTING
        // moves.
        modBus.addListener(EventPriority.NORMAL, false, EntityRenderersEvent.RegisterLayerDefinitions.class,
                event -> event.registerLayerDefinition(LAYER, () -> new LayerDefinition(() -> new ModelPart(List.of(), Map.of(
                        "head", new ModelPart(List.of(new ModelPart.Cube(0, 0, 0, 16, 16, 16)), Map.of()))))));
        DeferredRegister<BlockEntityType<?>> blockEntities = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "deluxelibtest");
        BUST_ENTITY = StatueBlockEntity.registerType(blockEntities, "bust", () -> STATUE_BLOCK, type("bust"));
        PEDESTAL_ENTITY = StatueBlockEntity.registerType(blockEntities, "pedestal", () -> STATUE_BLOCK, type("pedestal"));
        // A private bus keeps the deferred register's listener off the game buses; posting
        // RegisterEvent on it fills BUST_ENTITY and PEDESTAL_ENTITY, which must happen before draw
        // calls get().
        EventBus ownBus = new EventBus();
        blockEntities.register(ownBus);
        ownBus.post(new RegisterEvent(ForgeRegistries.BLOCK_ENTITY_TYPES));
        // Both statues get the same item supplier; only the config differs, by name.
        StatueRegistry.register(type("bust"), () -> Item.f_41371_, BUST);
        StatueRegistry.register(type("pedestal"), () -> Item.f_41371_, PEDESTAL);

        // The game bakes model layers once at start: bake them again, as a resource reload does, with this one in.
        var layers = new HashMap<ModelLayerLocation, LayerDefinition>();
        // Posting into an empty map collects every layer the mod bus listeners add, LAYER
        // included, and the new EntityModelSet replaces the one the client baked at start.
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(layers));
        client().setEntityModels(new EntityModelSet(layers));
        // Built after the model set is replaced, so the context it takes from the client reads the
        // set that holds LAYER.
        RENDERER = new StatueRenderer(new BlockEntityRendererProvider.Context(client().m_167973_()));
    }

    private static StatueType type(String name) {
        return new StatueType(new ResourceLocation("deluxelibtest", name));
    }

    /**
     * Offsets 0.5, 0.0, 0.5 and scale 1.0 are the x, y, z and scale the tuner prints as 0.50,
     * 0.00, 0.50 and 1.00 before any key; only the GUI context has an item transform.
     */
    private static StatueConfig config(String name) {
        return new StatueConfig(name, LAYER, TEXTURE, RESTING, 0.5F, 0.0F, 0.5F, 1.0F,
                Map.of(ItemDisplayContext.GUI, net.minecraft.client.renderer.block.model.ItemTransform.f_111754_));
    }

    @AfterEach
    void tunerOff() {
        // Toggles once and, when that call returns true, once more, then clears the target, so
        // neither tuner state nor target carries into the next test.
        if (StatueTuner.toggle()) StatueTuner.toggle();
        StatueTuner.setTarget(null);
    }

    /** The last vertex the renderer drew for a statue block entity of this type, and how many it drew. */
    private static Vector3f draw(RegistryObject<BlockEntityType<StatueBlockEntity>> type, int[] count) {
        // A fresh buffer source for each draw, so the vertex count is this statue's alone.
        var buffers = MultiBufferSource.m_109900_(new HashMap<>(), new BufferBuilder(256));
        // A new block entity at the same position from the block's default state, so between calls
        // only the tuner or the config can change what is drawn.
        StatueBlockEntity statue = type.get().m_155264_(BlockPos.f_121853_, STATUE_BLOCK.m_49966_());
        RENDERER.m_6922_(statue, 1.0F, new PoseStack(), buffers, 0xF000F0, OverlayTexture.f_118083_);
        BufferBuilder drawn = buffers.drawn().get(RenderType.m_110458_(TEXTURE));
        // Nothing drawn with the statue's render type yields a count of 0 and a null vertex rather
        // than an exception.
        count[0] = drawn == null ? 0 : drawn.vertexCount();
        return drawn == null ? null : drawn.lastVertex();
    }

    private static Vector3f draw(RegistryObject<BlockEntityType<StatueBlockEntity>> type) {
        // For callers that ignore the count; the one-element array is thrown away.
        return draw(type, new int[1]);
    }

    /** The client's commands as the game builds them again on reconnecting, now with the statues registered. */
    private static void clientCommand(String command) throws CommandSyntaxException {
        // A new dispatcher on each call, so whatever the RegisterClientCommandsEvent listeners add
        // is picked up fresh; the source is built around the client player.
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(dispatcher, new CommandBuildContext()));
        LocalPlayer player = client().f_91074_;
        dispatcher.execute(command, new CommandSourceStack(player::m_213846_, player.m_20182_(), null, 4, player));
    }

    private static String lastChat() {
        List<Component> chat = client().f_91065_.chat();
        // Reads the newest chat line; an empty chat makes get(-1) throw.
        return chat.get(chat.size() - 1).getString();
    }

    private static String actionBar() {
        return client().f_91065_.overlayMessage().getString();
    }

    @Test
    void aStatueIsDrawnInItsRestingPoseAtItsOffsetsTunedLiveWithTheNumpad() throws CommandSyntaxException {
        int[] count = new int[1];
        // At scale 1.0 and x offset 0.5 the last vertex sits at x 0.5 - 2.0 = -1.5; 24 is one
        // cube's six faces of four vertices.
        assertEquals(new Vector3f(-1.5F, -1.0F, 1.5F), draw(BUST_ENTITY, count), "its head moved by the resting clip");
        assertEquals(24, count[0]);

        clientCommand("deluxelib debug statuetune bust");
        assertTrue(lastChat().startsWith("[statuetune] tuner ON (target: bust)"), lastChat());
        // Going by the action bar, KP_6 raises x by 0.02 and KP_7 raises the scale by 0.05, from
        // 0.50 and 1.00 to 0.52 and 1.05.
        GAME.execute("key KP_6");
        GAME.execute("key KP_7");
        assertEquals("[STATUE:bust] x 0.52 | y 0.00 | z 0.50 | scale 1.05", actionBar());
        Vector3f tuned = draw(BUST_ENTITY);
        // The expected x follows the same rule with the tuned values: 0.52 - 2 × 1.05 = -1.58, and
        // y is the negated scale, -1.05.
        assertEquals(0.52F - 2.1F, tuned.x(), 1e-5);
        assertEquals(-1.05F, tuned.y(), 1e-5);
        GAME.execute("key KP_0");
        // KP_0 prints the tuned values as a line ready to paste into a config.
        assertEquals("0.520F, 0.000F, 0.500F, 1.050F,   // x, y, z, scale", lastChat());

        // reset restores the config values but leaves the tuner on, which is why the next
        // statuetune reports it turning off.
        clientCommand("deluxelib debug statuetune reset");
        assertEquals("[statuetune] back to the compiled values", lastChat());
        assertEquals(new Vector3f(-1.5F, -1.0F, 1.5F), draw(BUST_ENTITY));

        clientCommand("deluxelib debug statuetune bust");
        assertEquals("[statuetune] tuner OFF", lastChat());
        // With the tuner off, the action bar text must not change after a key.
        String before = actionBar();
        GAME.execute("key KP_6");
        assertEquals(before, actionBar(), "keys do nothing while the tuner is off");
    }

    @Test
    void onlyTheTargetIsTunedAndItsScaleStaysAboveAFloor() throws CommandSyntaxException {
        clientCommand("deluxelib debug statuetune pedestal");
        // At the 0.05 step KP_7 showed, 25 presses downward would reach 1.00 - 1.25 = -0.25; the
        // scale stops at 0.05 instead.
        for (int i = 0; i < 25; i++) GAME.execute("key KP_1");
        assertEquals("[STATUE:pedestal] x 0.50 | y 0.00 | z 0.50 | scale 0.05", actionBar());
        // The bust was never targeted, so it still draws at its config values.
        assertEquals(new Vector3f(-1.5F, -1.0F, 1.5F), draw(BUST_ENTITY), "the other statue keeps its configured values");
        // y is the negated scale, as for the bust: -0.05.
        assertEquals(-0.05F, draw(PEDESTAL_ENTITY).y(), 1e-5);
    }

    @Test
    void aStatueMayHaveNoItemTransforms() {
        // An empty transform map gives null for GUI rather than an exception.
        StatueConfig plain = new StatueConfig("plain", LAYER, TEXTURE, RESTING, 0.5F, 0.0F, 0.5F, 1.0F, Map.of());
        assertNull(plain.itemTransform(ItemDisplayContext.GUI));
    }
}
