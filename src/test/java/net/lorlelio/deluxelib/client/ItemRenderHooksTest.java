/*
 * Checks two client item-rendering hooks in a running client. One is a registered glint style that
 * takes over the foil pass for the stacks its predicate matches. The other is a helmet interior
 * model drawn in place of an item held in a hand. The static block registers a model layer,
 * rebuilds the client's model set so the layer exists, and then registers both hooks once for the
 * whole class. Each test holds an item in both hands, ticks one frame and reads what that frame
 * drew, by texture or by render type.
 */
package net.lorlelio.deluxelib.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import net.lorlelio.deluxelib.client.render.GlintStyle;
import net.lorlelio.deluxelib.client.render.GlintStyles;
import net.lorlelio.deluxelib.client.render.HelmetInteriors;
import net.lorlelio.deluxelib.mixin.client.BufferSourceFixedBuffersAccessor;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.junit.jupiter.api.Test;

class ItemRenderHooksTest extends ClientGameTest {

    /**
     * Draws against this texture mark the held item's own model. The GUI check expects exactly the
     * render type that m_110458_ makes of it.
     */
    private static final ResourceLocation BLOCK_ATLAS = new ResourceLocation("textures/atlas/blocks.png");
    private static final ResourceLocation VANILLA_GLINT = new ResourceLocation("textures/misc/enchanted_glint_item.png");
    private static final ModelLayerLocation INTERIOR = new ModelLayerLocation(new ResourceLocation("deluxelibtest", "helmet_interior"), "main");
    private static final ResourceLocation INTERIOR_TEXTURE = texture("helmet_interior");
    /**
     * HELMET gets an interior below. PLAIN matches the glint predicate but has no override, so it
     * checks that a match alone draws no glint.
     */
    private static final Item HELMET = new Item(new Item.Properties());
    /**
     * FOIL and OTHER_FOIL are built the same way and differ only in identity, which is all the
     * glint predicate tests.
     */
    private static final Item FOIL = foilItem();
    private static final Item OTHER_FOIL = foilItem();
    private static final Item PLAIN = new Item(new Item.Properties());
    private static final GlintStyle STYLE = new GlintStyle(new ResourceLocation("deluxelibtest", "textures/misc/test_glint.png"));

    static {
        // A mod registers its layers on the mod bus; the game bakes them once at start, so bake them again here,
        // as a resource reload would, for the new layer to be in the client's model set.
        var modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.addListener(EventPriority.NORMAL, false, EntityRenderersEvent.RegisterLayerDefinitions.class,
                event -> event.registerLayerDefinition(INTERIOR, () -> new LayerDefinition(
                        () -> new ModelPart(List.of(new ModelPart.Cube(-4, -4, -4, 8, 8, 8)), Map.of()))));
        // The posted event fills this map, and the new model set is built only from what listeners
        // put into it.
        var layers = new HashMap<ModelLayerLocation, LayerDefinition>();
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(layers));
        client().setEntityModels(new EntityModelSet(layers));

        // Both hooks are registered once here, so every test in the class shares them.
        HelmetInteriors.register(() -> HELMET, INTERIOR, INTERIOR_TEXTURE);
        // The predicate matches FOIL and PLAIN but not OTHER_FOIL. This gives three cases: a
        // matched foil stack, an unmatched foil stack, and a matched stack whose item has no
        // override.
        GlintStyles.register(stack -> stack.m_150930_(FOIL) || stack.m_150930_(PLAIN), STYLE);
    }

    /**
     * Each call makes a new anonymous item whose m_5812_ returns true for any stack.
     */
    private static Item foilItem() {
        return new Item(new Item.Properties()) {
            @Override
            public boolean m_5812_(ItemStack stack) {
                return true;
            }
        };
    }

    /**
     * Puts a stack of the item in each hand and ticks one frame, so lastFrame and drawn then
     * reflect only this item.
     */
    private static void holdAndDraw(Item item) {
        holdOnBothSides(new ItemStack(item), new ItemStack(item));
        tick(1);
    }

    @Test
    void aRegisteredGlintStyleDrawsTheFoilOfTheStacksItMatches() {
        // This is checked before anything is drawn: the style's render type must already have its
        // own entry among the buffer source's per-type buffers.
        RenderType styled = STYLE.forFoilBufferDirect(true);
        var fixed = ((BufferSourceFixedBuffersAccessor) client().m_91269_().m_110104_()).deluxelib$fixedBuffers();
        assertTrue(fixed.containsKey(styled), "its buffers were claimed");

        holdAndDraw(FOIL);
        // 24 vertices is one 8-wide cube of 6 quads, drawn with the style. The vanilla glint
        // texture is not drawn at all.
        assertEquals(24, client().lastFrame().get(styled).vertices());
        assertNull(drawn(VANILLA_GLINT));

        holdAndDraw(OTHER_FOIL);
        assertEquals(24, drawn(VANILLA_GLINT).vertices(), "unmatched stacks keep the vanilla glint");
        assertNull(client().lastFrame().get(styled));

        holdAndDraw(PLAIN);
        assertNull(client().lastFrame().get(styled), "a stack without foil gets no glint at all");
        assertNull(drawn(VANILLA_GLINT));
    }

    @Test
    void aHelmetInteriorReplacesItsItemInTheHandOnly() {
        holdAndDraw(HELMET);
        assertEquals(24, drawn(INTERIOR_TEXTURE).vertices());
        assertNull(drawn(BLOCK_ATLAS), "the item's own model is not drawn");

        // A separate buffer source with an empty type map records which render types a GUI draw of
        // the helmet uses, apart from the client's frame.
        var buffers = MultiBufferSource.m_109900_(new HashMap<>(), new BufferBuilder(256));
        client().m_91291_().m_269128_(new ItemStack(HELMET), ItemDisplayContext.GUI, 0xF000F0, OverlayTexture.f_118083_,
                new PoseStack(), buffers, false);
        // Exactly one render type is used, the atlas one, so the interior is not drawn in the GUI
        // context.
        assertEquals(List.of(RenderType.m_110458_(BLOCK_ATLAS)), List.copyOf(buffers.drawn().keySet()), "outside a hand: the normal model");
    }
}
