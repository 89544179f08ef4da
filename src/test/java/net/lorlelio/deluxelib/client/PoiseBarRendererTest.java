/*
 * Checks the debug poise bar drawn above guarding mobs. A command toggles the bar, it appears only
 * for guards within 32 blocks, and its fill width scales with the poise left. Each test spawns a
 * guard, toggles the bars with the /deluxelib debug poise command and reads the next frames' draws
 * by texture. barsOff turns the toggle off after every test so the setting does not carry into the
 * next one.
 */
package net.lorlelio.deluxelib.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.lorlelio.deluxelib.anim.MobAnimator;
import net.lorlelio.deluxelib.combat.PoiseEvents;
import net.lorlelio.deluxelib.entity.GuardingMeleeEntity;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PoiseBarRendererTest extends ClientGameTest {

    private static final EntityType<Guard> GUARD = type("client_guard", Guard::new, 0.6F, 1.8F, Mob.m_21552_().m_22265_());
    private static final ResourceLocation BAR = new ResourceLocation("deluxelib", "textures/gui/bar.png");
    private static final ResourceLocation CONTAINER = new ResourceLocation("deluxelib", "textures/gui/container.png");
    private static final ResourceLocation GUARD_TEXTURE = texture("guard");

    static {
        client().m_91290_().f_114362_.put(GUARD, new CubeRenderer<>(GUARD_TEXTURE));
    }

    static final class Guard extends GuardingMeleeEntity {
        private final MobAnimator<Guard> animator = new MobAnimator<>(this);

        Guard(EntityType<? extends Guard> type, Level level) {
            super(type, level);
        }

        @Override
        public MobAnimator<Guard> animator() {
            return animator;
        }

        @Override
        public void registerAnimations() {
        }
    }

    @AfterEach
    void barsOff() {
        // The state is checked first because the only switch is a toggle; calling it blindly would
        // turn the bars on after a test that ended with them off.
        if (PoiseEvents.isDebugBars()) PoiseEvents.toggleDebugBars();
    }

    @Test
    void withTheToggleOnAGuardWithin32BlocksGetsItsBar() {
        spawn(GUARD, 0, 0, 5);
        GAME.execute("/deluxelib debug poise");
        tick(2);
        // Four vertices each: one quad for the fill and one for its frame.
        assertEquals(4, drawn(BAR).vertices());
        assertEquals(4, drawn(CONTAINER).vertices());

        GAME.execute("/deluxelib debug poise");
        tick(1);
        // The guard itself is still drawn, so a missing frame can only come from the toggle.
        assertNotNull(drawn(GUARD_TEXTURE));
        assertNull(drawn(CONTAINER), "no bar with the toggle off");
    }

    @Test
    void noBarBeyond32Blocks() {
        // At z 34 the guard is past the 32-block range the bar is limited to.
        spawn(GUARD, 0, 0, 34);
        GAME.execute("/deluxelib debug poise");
        tick(2);
        assertNotNull(drawn(GUARD_TEXTURE));
        assertNull(drawn(CONTAINER));
    }

    /** The bar's fill width over its frame's, from one draw of the renderer on the guard's client copy. */
    private static double fillOverFrame(Guard guard) {
        // Holds every position passed to m_5483_, per render type, in call order.
        Map<RenderType, List<Vec3>> vertices = new HashMap<>();
        // Each buffer request returns a new builder whose m_5483_ records the position and returns
        // the same builder without calling the base method, so the renderer's chained calls go on.
        var source = (net.minecraft.client.renderer.MultiBufferSource) type -> new BufferBuilder(256) {
            @Override
            public VertexConsumer m_5483_(double x, double y, double z) {
                vertices.computeIfAbsent(type, t -> new ArrayList<>()).add(new Vec3(x, y, z));
                return this;
            }
        };
        var renderer = (CubeRenderer<Guard>) client().m_91290_().m_114382_(guard);
        // Posting the Post event by hand runs only that event's listeners with this source, so
        // only their vertices are captured.
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(guard, renderer, 1.0F, new PoseStack(), source, 0xF000F0));
        List<Vec3> bar = vertices.get(RenderType.m_110500_(BAR));
        List<Vec3> frame = vertices.get(RenderType.m_110500_(CONTAINER));
        // The ratio is taken from the first two vertices of each quad, which the test treats as
        // one edge of the fill and of the frame.
        return bar.get(0).m_82554_(bar.get(1)) / frame.get(0).m_82554_(frame.get(1));
    }

    @Test
    void theFillShrinksWithPoise() {
        Guard guard = spawn(GUARD, 0, 0, 5);
        GAME.execute("/deluxelib debug poise");
        tick(2);
        // At full poise the fill spans 38.4 of the frame's 40.
        assertEquals(38.4 / 40.0, fillOverFrame(onClient(guard)), 1e-4);
        // After 15 poise damage and 40 ticks, the expected fill is a quarter of its full width,
        // checked to within 1e-3.
        guard.applyPoiseDamage(15.0F, null);
        tick(40);
        assertEquals(0.25 * 38.4 / 40.0, fillOverFrame(onClient(guard)), 1e-3);
    }
}
