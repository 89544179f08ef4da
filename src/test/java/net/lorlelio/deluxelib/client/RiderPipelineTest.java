/*
 * Checks that a vehicle renderer implementing RiderPoseHandler takes over drawing its rider. After
 * the AddLayers event, the library's RiderPassengerLayer sits on that renderer and not on the
 * plain one. A claimed rider is drawn once, moved by applyRiderTransform, posed by applyRiderPose
 * and not turned with its own body. The static block registers VEHICLE with RENDERER and posts the
 * event, so every test shares one renderer whose claims flag decides canApplyTo, and claimAgain
 * sets that flag back after each test. Each test records the player's third-person vertex count,
 * mounts the player and compares what is drawn.
 */
package net.lorlelio.deluxelib.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import net.lorlelio.deluxelib.client.render.RiderPassengerLayer;
import net.lorlelio.deluxelib.client.render.RiderPoseHandler;
import net.lorlelio.deluxelib.mixin.client.LivingEntityRendererLayerAccessor;
import net.minecraft.client.CameraType;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RiderPipelineTest extends ClientGameTest {

    private static final EntityType<Possessed> VEHICLE = type("client_vehicle", Possessed::new, 1.0F, 1.0F, Mob.m_21552_().m_22265_());
    private static final VehicleRenderer RENDERER = new VehicleRenderer();

    static {
        // The renderer goes into the map before AddLayers is posted below, so it exists when the
        // layers are added.
        client().m_91290_().f_114362_.put(VEHICLE, RENDERER);
        // As at the game's start, once the renderers exist: the library adds its layer to handler renderers.
        FMLJavaModLoadingContext.get().getModEventBus().post(new EntityRenderersEvent.AddLayers(client().m_91290_()));
    }

    /** A vehicle renderer as a mod would write one: it seats its riders three blocks up and tilts their heads. */
    private static final class VehicleRenderer extends CubeRenderer<Possessed> implements RiderPoseHandler {
        /**
         * Read by canApplyTo; a test sets it to false to make the vehicle decline its rider.
         */
        boolean claims = true;

        VehicleRenderer() {
            super(texture("vehicle"));
        }

        @Override
        public <T extends LivingEntity> void applyRiderPose(LivingEntity vehicle, HumanoidModel<T> model, T rider) {
            // The tests look for exactly 0.7 in f_104203_ to tell whether this handler posed the
            // rider.
            model.f_102808_.f_104203_ = 0.7F;
        }

        @Override
        public <T extends LivingEntity> void applyRiderTransform(T vehicle, PoseStack poseStack) {
            // With this shift the claimed test expects the rider's vertex above y 3, and the
            // declined test expects it below 2.
            poseStack.m_85837_(0.0, -3.0, 0.0);
        }

        @Override
        public <T extends LivingEntity> boolean canApplyTo(T vehicle, T rider) {
            return claims;
        }
    }

    private int wholePlayer;

    @BeforeEach
    void thirdPerson() {
        client().f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        tick(1);
        // Baseline count for one full player draw in third person, used to prove that a rider is
        // drawn exactly once.
        wholePlayer = drawn(STEVE).vertices();
    }

    @AfterEach
    void claimAgain() {
        RENDERER.claims = true;
    }

    private Possessed ride() {
        Possessed vehicle = spawn(VEHICLE, 0, 0, 3);
        tick(1);
        // Mounts the client's own player on the client copy of the vehicle; the next tick lets it
        // render seated.
        client().f_91074_.m_20329_(onClient(vehicle));
        tick(1);
        return vehicle;
    }

    /** The world height of the player's last drawn vertex, drawn with its body turned to the given yaw. */
    private static Vector3f playerVertexWithBodyYaw(float yaw) {
        client().f_91074_.f_20883_ = yaw;
        client().f_91074_.f_20884_ = yaw;
        tick(1);
        // Vertices are drawn relative to the camera, so adding the camera's y gives a world
        // height.
        return drawn(STEVE).lastVertex().add(0, (float) client().f_91063_.m_109153_().m_90583_().f_82480_, 0);
    }

    @Test
    void aHandlerVehicleDrawsItsRiderInItsOwnSpacePosedAndUnturned() {
        // VehicleRenderer is final and does not implement the accessor, so the cast has to go
        // through Object to compile.
        var layers = ((LivingEntityRendererLayerAccessor<?, ?>) (Object) RENDERER).deluxelib$layers();
        assertTrue(layers.stream().anyMatch(l -> l instanceof RiderPassengerLayer), "added on AddLayers");
        var plain = (LivingEntityRenderer<?, ?>) client().m_91290_().f_114362_.get(POSSESSED);
        assertTrue(((LivingEntityRendererLayerAccessor<?, ?>) plain).deluxelib$layers().isEmpty(), "not on other renderers");

        ride();
        Vector3f facingSouth = playerVertexWithBodyYaw(0.0F);
        // Equal to the baseline: the vehicle's layer drew the player, and the usual pass did not
        // draw it a second time.
        assertEquals(wholePlayer, drawn(STEVE).vertices(), "drawn once, by the vehicle's layer");
        assertTrue(facingSouth.y() > 3.0F, "seated three blocks up in the vehicle's space: " + facingSouth);
        var model = (HumanoidModel<?>) ((LivingEntityRenderer<?, ?>) client().m_91290_().m_114382_(client().f_91074_)).m_7200_();
        assertEquals(0.7F, model.f_102808_.f_104203_, 1e-6, "posed by the handler");
        // The same vertex at body yaw 0 and at 90 shows that the body yaw no longer turns a
        // claimed rider.
        assertEquals(facingSouth, playerVertexWithBodyYaw(90.0F), "the claimed rider skips the vanilla body rotation");
    }

    @Test
    void ridersTheHandlerDeclinesKeepTheirNormalRendering() {
        RENDERER.claims = false;
        ride();
        Vector3f facingSouth = playerVertexWithBodyYaw(0.0F);
        assertEquals(wholePlayer, drawn(STEVE).vertices());
        // A declined rider is drawn at its seat below y 2, not lifted by the handler's transform.
        assertTrue(facingSouth.y() < 2.0F, "drawn where it sits: " + facingSouth);
        var model = (HumanoidModel<?>) ((LivingEntityRenderer<?, ?>) client().m_91290_().m_114382_(client().f_91074_)).m_7200_();
        assertNotEquals(0.7F, model.f_102808_.f_104203_, 1e-6F, "posed as itself, not by the handler");
        assertNotEquals(facingSouth, playerVertexWithBodyYaw(90.0F), "turned with its body as usual");
    }
}
