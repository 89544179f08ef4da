/*
 * Checks how a perched mob is drawn in a running client. In third person it is drawn on its host,
 * whose right arm it poses, and it returns to its own place once it leaves. In first person it is
 * drawn beside the bare arm. The static block gives two extra percher types their own renderers:
 * one that poses the host itself and one with a render layer that always throws. perchedPercher
 * spawns a percher, perches it on the player and switches to third person; the tests then read the
 * last frame's draws by texture.
 */
package net.lorlelio.deluxelib.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import net.lorlelio.deluxelib.client.render.PerchPoseHandler;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class PerchClientTest extends ClientGameTest {

    /** A percher whose renderer poses the host itself. */
    private static final EntityType<Percher> POSING_PERCHER = type("client_posing_percher", Percher::new, 0.5F, 0.5F,
            Mob.m_21552_().m_22265_());

    /** A percher one of whose render layers throws. */
    private static final EntityType<Percher> FAULTY_PERCHER = type("client_faulty_percher", Percher::new, 0.5F, 0.5F,
            Mob.m_21552_().m_22265_());

    static {
        // Both extra types share PERCHER_TEXTURE, so tests tell them apart by type, not by
        // texture.
        client().m_91290_().f_114362_.put(POSING_PERCHER, new PosingRenderer());
        CubeRenderer<Percher> faulty = new CubeRenderer<>(PERCHER_TEXTURE);
        faulty.m_115326_(new RenderLayer<>(faulty) {
            @Override
            public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, Percher entity, float limbSwing,
                                float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
                // Thrown on every render, so the test can check that first-person drawing of a
                // percher leaves the pose stack as it found it.
                throw new IllegalStateException("a broken layer");
            }
        });
        client().m_91290_().f_114362_.put(FAULTY_PERCHER, faulty);
    }

    private static final class PosingRenderer extends CubeRenderer<Percher> implements PerchPoseHandler {
        PosingRenderer() {
            super(PERCHER_TEXTURE);
        }

        @Override
        public <T extends LivingEntity> void applyHostPose(LivingEntity perched, HumanoidModel<T> model, T host) {
            model.f_102811_.f_104205_ = 0.9F;
        }
    }

    /**
     * Reads the right arm of the model used by the player's renderer, which is where the perch
     * pose is left after a frame.
     */
    private static ModelPart hostRightArm() {
        var renderer = (LivingEntityRenderer<?, ?>) client().m_91290_().m_114382_(client().f_91074_);
        return ((HumanoidModel<?>) renderer.m_7200_()).f_102811_;
    }

    /** Distance from a drawn vertex (camera-relative) to a world point. */
    private static double distance(Vector3f vertex, Vec3 world) {
        // Vertices are camera-relative, so the world point is shifted by the camera position
        // before the distance is measured.
        Vec3 camera = client().f_91063_.m_109153_().m_90583_();
        return world.m_82546_(camera).m_82554_(new Vec3(vertex.x(), vertex.y(), vertex.z()));
    }

    private Percher perchedPercher(EntityType<Percher> type) {
        // Spawned at 5, 0, 5 so that a draw on the host and a draw at its own place are far enough
        // apart for the distance checks.
        Percher percher = spawn(type, 5, 0, 5);
        percher.perchOn(player());
        client().f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        tick(2);
        return percher;
    }

    @Test
    void aPerchedMobIsDrawnOnItsHostWhoseArmItPoses() {
        Percher percher = perchedPercher(PERCHER);
        Minecraft.Drawn drawn = drawn(PERCHER_TEXTURE);
        // 24 vertices is a single cube, so the percher is drawn once, not both on the host and
        // where it stands.
        assertEquals(24, drawn.vertices(), "drawn once: on the host, not at its own place");
        assertTrue(distance(drawn.lastVertex(), player().m_20182_()) < 2.5, "on the host");
        assertTrue(distance(drawn.lastVertex(), percher.m_20182_()) > 5.0, "not where it stands");
        ModelPart arm = hostRightArm();
        assertEquals(Percher.PLACEMENT.armXRot(), arm.f_104203_, 1e-6);
        assertEquals(Percher.PLACEMENT.armYRot(), arm.f_104204_, 1e-6);
        assertEquals(Percher.PLACEMENT.armZRot(), arm.f_104205_, 1e-6);

        // perchOn(null) ends the perch. After two more ticks the arm's x rotation is back to 0.
        percher.perchOn(null);
        tick(2);
        drawn = drawn(PERCHER_TEXTURE);
        assertTrue(distance(drawn.lastVertex(), percher.m_20182_()) < 1.0, "back at its own place once it leaves");
        assertEquals(0.0F, hostRightArm().f_104203_, 1e-6);
    }

    @Test
    void aPerchRendererThatPosesTheHostTakesOverTheArm() {
        perchedPercher(POSING_PERCHER);
        assertEquals(0.9F, hostRightArm().f_104205_, 1e-6);
        assertEquals(0.0F, hostRightArm().f_104203_, 1e-6, "the placement's arm pose is not applied");
    }

    @Test
    void inFirstPersonThePercherIsDrawnWithTheBareArm() {
        Percher percher = perchedPercher(PERCHER);
        client().f_91066_.m_92157_(CameraType.FIRST_PERSON);
        // With both hands empty, the first-person frame draws the bare arm with the STEVE texture.
        holdOnBothSides(ItemStack.f_41583_, ItemStack.f_41583_);
        tick(1);
        assertEquals(24, drawn(PERCHER_TEXTURE).vertices());
        assertNotNull(drawn(STEVE), "the arm itself is still drawn");

        // The opt-out is set on the client copy of the percher, which is the one drawn.
        onClient(percher).inFirstPerson = false;
        tick(1);
        assertNull(drawn(PERCHER_TEXTURE), "a percher can opt out of first person");

        // The first percher leaves the player before the throwing one perches.
        percher.perchOn(null);
        perchedPercher(FAULTY_PERCHER);
        PoseStack stack = new PoseStack();
        // Called directly with a buffer source of its own. A pose pushed by the throwing layer and
        // never popped would show here as a matrix other than identity.
        PerchClient.renderFirstPersonPerchedEntity(stack, MultiBufferSource.m_109900_(new HashMap<>(), new BufferBuilder(256)),
                0xF000F0, 1.0F, HumanoidArm.RIGHT);
        assertEquals(new Matrix4f(), stack.m_85850_().m_252922_(), "a throwing layer leaves the stack as it was");
    }
}
