/*
 * Drives rig components, clip blenders, humanoid pose application and part-rotation maths directly
 * on small hand-built models, calling them as a model's animation setup would and then reading the
 * part fields. Clips are one-second linear ramps on one property of one bone, built by clip.
 * clipAnimation registers a clip on a dancer's animator so rig pieces that check playing
 * animations can find it by name. The look component is applied to a new model each frame yet its
 * result changes from call to call, so it keeps eased state of its own. The last test sleeps
 * between frames because its components ease over real time.
 */
package net.lorlelio.deluxelib.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorlelio.deluxelib.anim.Animatable;
import net.lorlelio.deluxelib.anim.AnimSource;
import net.lorlelio.deluxelib.anim.Loop;
import net.lorlelio.deluxelib.anim.MobAnimator;
import net.lorlelio.deluxelib.anim.StandardAnimation;
import net.lorlelio.deluxelib.client.anim.AnimInstance;
import net.lorlelio.deluxelib.client.anim.AnimSample;
import net.lorlelio.deluxelib.client.anim.BlendAnimInterpolator;
import net.lorlelio.deluxelib.client.anim.HumanoidPoseApplier;
import net.lorlelio.deluxelib.client.anim.KeyframeBlender;
import net.lorlelio.deluxelib.client.model.PartLevelling;
import net.lorlelio.deluxelib.client.rig.AnimContext;
import net.lorlelio.deluxelib.client.rig.Rig;
import net.lorlelio.deluxelib.client.rig.RigComponent;
import net.lorlelio.deluxelib.client.rig.component.IdleBlinkAdditive;
import net.lorlelio.deluxelib.client.rig.component.IdleHeadAdditive;
import net.lorlelio.deluxelib.client.rig.component.LookAtAdditive;
import net.lorlelio.deluxelib.client.rig.component.SuppressBonePosition;
import net.lorlelio.deluxelib.client.rig.component.TurnLeanAdditive;
import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** Rig components, clip blending and part maths on stand-in models, as a model's setupAnim would run them. */
class ModelAnimationTest extends ClientGameTest {

    private static final EntityType<Dancer> DANCER = type("client_dancer", Dancer::new, 0.6F, 1.0F, Mob.m_21552_().m_22265_());
    private static final AnimationChannel.Target ROTATION = AnimationChannel.Targets.f_232251_;
    private static final AnimationChannel.Target POSITION = AnimationChannel.Targets.f_232250_;
    /**
     * UP and DOWN hold the head's ROTATION x value at 1 and -1 for the whole second. RAMP goes
     * from 0 to 1 and loops, while RAMP_ONCE does the same without looping, which lets the blender
     * tests tell wrapping from holding.
     */
    private static final AnimationDefinition UP = clip(true, "head", ROTATION, 1.0F, 1.0F);
    private static final AnimationDefinition DOWN = clip(true, "head", ROTATION, -1.0F, -1.0F);
    private static final AnimationDefinition RAMP = clip(true, "head", ROTATION, 0.0F, 1.0F);
    private static final AnimationDefinition RAMP_ONCE = clip(false, "head", ROTATION, 0.0F, 1.0F);

    /**
     * An animatable mob with no animations of its own; tests register clips on its animator as
     * they need them.
     */
    static final class Dancer extends PathfinderMob implements Animatable<Dancer> {
        private final MobAnimator<Dancer> animator = new MobAnimator<>(this);

        Dancer(EntityType<? extends Dancer> type, Level level) {
            super(type, level);
        }

        @Override
        public MobAnimator<Dancer> animator() {
            return animator;
        }

        @Override
        public void registerAnimations() {
        }
    }

    /** body > head > eye; the body rests at y 10. */
    static final class DancerModel extends HierarchicalModel<Dancer> {
        /**
         * Parts are built child first because each parent takes its children in its constructor.
         * root is what m_142109_ returns.
         */
        final ModelPart eye = new ModelPart(List.of(), Map.of());
        final ModelPart head = new ModelPart(List.of(), Map.of("eye", eye));
        final ModelPart body = new ModelPart(List.of(), Map.of("head", head));
        private final ModelPart root = new ModelPart(List.of(), Map.of("body", body));

        DancerModel() {
            // The body gets the same y 10 pose through both calls. The tests later read 10 back as
            // its rest position once SuppressBonePosition resets it.
            body.m_171322_(PartPose.m_171419_(0, 10, 0));
            body.m_233560_(PartPose.m_171419_(0, 10, 0));
        }

        @Override
        public ModelPart m_142109_() {
            return root;
        }

        /**
         * Left empty: the tests apply rig components and blenders by hand, not through this
         * method.
         */
        @Override
        public void m_6973_(Dancer entity, float limbSwing, float amount, float ageInTicks, float headYaw, float headPitch) {
        }
    }

    /** A one-second clip moving one property of a bone along x, linearly from one value to another. */
    private static AnimationDefinition clip(boolean loops, String bone, AnimationChannel.Target target, float from, float to) {
        // Two keyframes, at 0 s and 1 s, carry from and to in x. y and z stay 0, so each assertion
        // reads a single field of the part.
        var linear = AnimationChannel.Interpolations.f_232229_;
        return new AnimationDefinition(1.0F, loops, Map.of(bone, List.of(new AnimationChannel(target,
                new Keyframe(0.0F, new Vector3f(from, 0, 0), linear), new Keyframe(1.0F, new Vector3f(to, 0, 0), linear)))));
    }

    private static Dancer dancer() {
        return DANCER.m_20615_(client().f_91073_);
    }

    /**
     * Wraps the clip as a repeating StandardAnimation and registers it by name. It is not started
     * here; tests call startInternal themselves.
     */
    private static StandardAnimation clipAnimation(Dancer dancer, String name, AnimationDefinition clip) {
        StandardAnimation animation = new StandardAnimation(name, new AnimSource(() -> clip), Loop.REPEATING, 0, 1, 1.0F);
        dancer.animator().register(animation);
        return animation;
    }

    /**
     * Only age and head yaw vary in these tests; the other context values are fixed at 0, 0, 0 and
     * 1.
     */
    private static AnimContext at(float ageInTicks, float headYaw) {
        return new AnimContext(0.0F, 0.0F, ageInTicks, headYaw, 0.0F, 1.0F);
    }

    /**
     * Uses a new model on every call, so anything carried from one call to the next must be held
     * by the component itself.
     */
    private static DancerModel applied(RigComponent<Dancer, DancerModel> component, Dancer dancer, float age) {
        DancerModel model = new DancerModel();
        component.apply(dancer, model, at(age, 0.0F));
        return model;
    }

    @Test
    void aRigCrossFadesTheAnimatorsClipsThenAddsItsLook() {
        Dancer dancer = dancer();
        StandardAnimation up = clipAnimation(dancer, "up", UP);
        StandardAnimation down = clipAnimation(dancer, "down", DOWN);
        // The rig runs in this order: reset poses, blend the animator's clips with a 200 ms fade,
        // then add a look on the head limited to 30 by 20.
        Rig<Dancer, DancerModel> rig = Rig.<Dancer, DancerModel>builder()
                .resetPoses().keyframeBlend(200L, 0).lookAt(m -> m.head, 30.0F, 20.0F).build();
        DancerModel model = new DancerModel();

        up.startInternal();
        // Two frames one tick apart, with head yaw 50. The second frame must still read 1, not 2,
        // because resetPoses clears the previous frame's pose. The yaw of 50 is past the look's 30
        // limit, so the y rotation ends at 30 degrees in radians.
        rig.apply(dancer, model, at(0.0F, 50.0F));
        rig.apply(dancer, model, at(1.0F, 50.0F));
        assertEquals(1.0F, model.head.f_104203_, 1e-5, "the playing clip, posed afresh each frame");
        assertEquals(Math.toRadians(30.0), model.head.f_104204_, 1e-5, "looking, up to its limit");

        // Switching clips starts the 200 ms cross-fade. The asserted weights put the frame at age
        // 2 at 50 ms into it, one tick after the frame at age 1.
        up.stopInternal();
        down.startInternal();
        rig.apply(dancer, model, at(2.0F, 0.0F));
        // 50 of 200 ms into the fade: the outgoing clip weighs smoothstep(0.75), the incoming smoothstep(0.25).
        assertEquals(0.84375F - 0.15625F, model.head.f_104203_, 1e-5);
        // Age 6 is 250 ms after age 1, past the 200 ms fade, so only DOWN's value of -1 is left.
        rig.apply(dancer, model, at(6.0F, 0.0F));
        assertEquals(-1.0F, model.head.f_104203_, 1e-5, "the fade is over after 200 ms");
    }

    @Test
    void blendersWeighTheirSamplesAndSampleLoopingClipsWrapped() {
        DancerModel model = new DancerModel();
        // The weights 0.6 and 0.9 sum to 1.5, so they become 0.4 and 0.6, giving 0.4 × 1 + 0.6 ×
        // −1 = −0.2.
        KeyframeBlender.blend(model, List.of(new AnimSample(UP, 0L, 0.6F), new AnimSample(DOWN, 0L, 0.9F)));
        assertEquals(0.4F - 0.6F, model.head.f_104203_, 1e-5, "weights over one are scaled down to one");

        model = new DancerModel();
        KeyframeBlender.blend(model, List.of(new AnimSample(UP, 0L, 0.5F)));
        assertEquals(0.5F, model.head.f_104203_, 1e-5, "weights under one are kept");

        model = new DancerModel();
        // The same 0.5 weight through BlendAnimInterpolator comes out at the full 1.0, because it
        // divides by the weight sum even when that sum is below one.
        BlendAnimInterpolator.apply(model, List.of(new AnimInstance(UP, 0L, 0.5F)));
        assertEquals(1.0F, model.head.f_104203_, 1e-5, "the interpolator always normalises");

        model = new DancerModel();
        // 1500 ms into a looping 1 s ramp wraps to 0.5 s, where the ramp's value is 0.5.
        KeyframeBlender.blend(model, List.of(new AnimSample(RAMP, 1500L, 1.0F)));
        assertEquals(0.5F, model.head.f_104203_, 1e-5, "1.5 s into a looping 1 s clip");
        model = new DancerModel();
        BlendAnimInterpolator.apply(model, List.of(new AnimInstance(RAMP_ONCE, 1500L, 1.0F)));
        assertEquals(1.0F, model.head.f_104203_, 1e-5, "a clip that does not loop holds its end");
    }

    /**
     * Builds a HumanoidModel from empty parts under the names its constructor looks up. Only the
     * right arm gets a rest position that is not zero, at y 2.
     */
    private static HumanoidModel<Dancer> humanoid() {
        Map<String, ModelPart> parts = new HashMap<>();
        for (String name : List.of("head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg")) {
            parts.put(name, new ModelPart(List.of(), Map.of()));
        }
        parts.get("right_arm").m_171322_(PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        parts.get("right_arm").m_233560_(PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        return new HumanoidModel<>(new ModelPart(List.of(), parts));
    }

    @Test
    void humanoidPoseApplierPosesFromTheBakedPoseAndClearsWhatItWrote() {
        HumanoidModel<Dancer> model = humanoid();
        // The clip combines four channels: a head rotation ramp, a right-arm position ramp from 0
        // to 4 in y, a bone named tail that the humanoid lacks, and a constant 0.5 on the left leg
        // under the target the scale assertion reads.
        AnimationDefinition wave = new AnimationDefinition(1.0F, false, Map.of(
                "head", RAMP.f_232257_().get("head"),
                "right_arm", List.of(new AnimationChannel(POSITION,
                        new Keyframe(0.0F, new Vector3f(), AnimationChannel.Interpolations.f_232229_),
                        new Keyframe(1.0F, new Vector3f(0, 4, 0), AnimationChannel.Interpolations.f_232229_))),
                "tail", RAMP.f_232257_().get("head"),
                "left_leg", clip(false, "left_leg", AnimationChannel.Targets.f_232252_, 0.5F, 0.5F).f_232257_().get("left_leg")));
        // Applied twice at the same time on purpose. If the second call added to the first, the
        // head would read 1.0 instead of 0.5.
        HumanoidPoseApplier.apply(wave, model, 0.5F);
        HumanoidPoseApplier.apply(wave, model, 0.5F);
        assertEquals(0.5F, model.f_102808_.f_104203_, 1e-5, "from the baked pose, not on top of the last frame");
        // The arm's rest y of 2, plus 2 from half-way along the clip's 0-to-4 ramp, gives 4.
        assertEquals(4.0F, model.f_102811_.f_104201_, 1e-5);
        assertEquals(1.5F, model.f_102814_.f_233553_, 1e-5, "scale, too, from the resting scale");
        assertEquals(0.5F, model.f_102809_.f_104203_, 1e-5, "the hat follows the head");
        // 5 s is past the end of the 1 s non-looping clip, so the head ramp holds its end value of
        // 1.
        HumanoidPoseApplier.apply(wave, model, 5.0F);
        assertEquals(1.0F, model.f_102808_.f_104203_, 1e-5, "held at its end");

        // Clearing returns what the applier wrote to the baked pose: head x goes back to 0 and arm
        // y back to its rest value of 2.
        HumanoidPoseApplier.clearIfNeeded(model);
        assertEquals(0.0F, model.f_102808_.f_104203_);
        assertEquals(2.0F, model.f_102811_.f_104201_);
        // A value set after a clear survives a second clear, so clearing with nothing written
        // since leaves the model alone.
        model.f_102808_.f_104203_ = 0.3F;
        HumanoidPoseApplier.clearIfNeeded(model);
        assertEquals(0.3F, model.f_102808_.f_104203_, "nothing left to clear");
    }

    @Test
    void partLevellingAppliesARootSpaceTurnWhateverTheParentsRotation() {
        DancerModel model = new DancerModel();
        // Parent and child are both rotated on several axes, so simply adding the turn to the
        // head's own angles would not give the expected frame.
        model.body.m_171322_(PartPose.m_171423_(0, 10, 0, 0.4F, 0.2F, 0.0F));
        model.head.m_171322_(PartPose.m_171423_(0, 0, 0, 0.3F, -0.5F, 0.1F));
        Quaternionf turn = new Quaternionf().rotationY(0.8F);
        Quaternionf before = PartLevelling.frameOf(model.body, model.head);
        PartLevelling.turn(model.head, PartLevelling.frameOf(model.body), turn);
        // The expected frame applies the turn in root space on top of the head's previous
        // root-space frame. Both frames are compared by where they send (1, 2, 3), to within 1e-4.
        Vector3f expected = turn.mul(before, new Quaternionf()).transform(new Vector3f(1, 2, 3));
        Vector3f actual = PartLevelling.frameOf(model.body, model.head).transform(new Vector3f(1, 2, 3));
        assertTrue(expected.distance(actual) < 1e-4, expected + " vs " + actual);
    }

    @Test
    void blinksFollowTheClockAndABonePositionIsHeldWhileItsAnimationPlays() {
        Dancer dancer = dancer();
        // One-element arrays let the lambdas read a flag that the test flips later.
        boolean[] open = {true};
        IdleBlinkAdditive<Dancer, DancerModel> blink = new IdleBlinkAdditive<>(List.of(m -> m.eye), d -> open[0]);
        // The frames at ages 0 and 130 run before the frame at 131.5, which is the one checked.
        applied(blink, dancer, 0.0F);
        applied(blink, dancer, 130.0F);
        assertEquals(0.1F, applied(blink, dancer, 131.5F).eye.f_233554_, 1e-5, "half-way through a blink the eye is shut");
        open[0] = false;
        assertEquals(1.0F, applied(blink, dancer, 131.5F).eye.f_233554_, "gated off");

        // The walk clip moves the body to 4 in x. The hold watches for an animation named walk.
        StandardAnimation walk = clipAnimation(dancer, "walk", clip(true, "body", POSITION, 4.0F, 4.0F));
        RigComponent<Dancer, DancerModel> hold = SuppressBonePosition.whilePlaying("walk", m -> m.body);
        DancerModel model = new DancerModel();
        // Presetting x to 4 and y rotation to 0.5 gives the hold a position to undo and a rotation
        // to keep.
        model.body.f_104200_ = 4.0F;
        model.body.f_104204_ = 0.5F;
        hold.apply(dancer, model, at(0.0F, 0.0F));
        assertEquals(4.0F, model.body.f_104200_, "not playing: left alone");
        walk.startInternal();
        hold.apply(dancer, model, at(0.0F, 0.0F));
        assertEquals(0.0F, model.body.f_104200_);
        assertEquals(10.0F, model.body.f_104201_, "back at its rest position");
        assertEquals(0.5F, model.body.f_104204_, "its rotation is kept");
    }

    @Test
    void idleHeadTurnLeanAndLookEaseOverRealTime() throws InterruptedException {
        boolean[] idle = {false};
        IdleHeadAdditive<Dancer, DancerModel> idleHead = new IdleHeadAdditive<>(m -> m.head, d -> idle[0]);
        TurnLeanAdditive<Dancer, DancerModel> lean = TurnLeanAdditive.<Dancer, DancerModel>builder()
                .coil(m -> m.head, 1.0F, 20.0F).lag(m -> m.eye, 1.0F, 20.0F).bank(m -> m.body, 1.0F, 20.0F).build();
        // The look is disabled from the start. The test expects it to fade out rather than drop to
        // zero at once.
        LookAtAdditive<Dancer, DancerModel> look = new LookAtAdditive<Dancer, DancerModel>(m -> m.head, 60.0F, 60.0F)
                .enabledWhile(d -> false);
        Dancer dancer = dancer();
        // The dancer is placed at x 1 with yaw 40, and f_19859_ is also set to 40. The first round
        // of frames must then show no lean.
        dancer.m_7678_(1.0, 0.0, 0.0, 40.0F, 0.0F);
        dancer.f_19859_ = 40.0F;

        DancerModel first = new DancerModel();
        // One look frame on a model kept as first gives the reference yaw that the fading look is
        // compared against.
        look.apply(dancer, first, at(10.0F, 45.0F));
        for (int frame = 0; frame < 3; frame++) {
            // Each 20 ms sleep gives the real-time easing some elapsed time per frame.
            Thread.sleep(20);
            for (var component : List.of(idleHead, lean)) applied(component, dancer, 10.0F);
        }
        assertEquals(0.0F, applied(idleHead, dancer, 10.0F).head.f_104204_, "an idle head gated off does nothing");
        assertEquals(0.0F, applied(lean, dancer, 10.0F).head.f_104204_, "no lean while standing still");

        // f_19854_ is moved away from the position's x of 1.0 and idle is switched on, then three
        // more eased frames run. The last frame's models are kept for the checks.
        dancer.f_19854_ = 0.5;
        idle[0] = true;
        DancerModel leaning = null;
        DancerModel looking = null;
        for (int frame = 0; frame < 3; frame++) {
            Thread.sleep(20);
            applied(idleHead, dancer, 10.0F);
            leaning = applied(lean, dancer, 10.0F);
            looking = new DancerModel();
            look.apply(dancer, looking, at(10.0F, 45.0F));
        }
        DancerModel idling = applied(idleHead, dancer, 10.0F);
        assertTrue(idling.head.f_104204_ != 0.0F || idling.head.f_104205_ != 0.0F, "the idle head sways");
        assertTrue(leaning.head.f_104204_ > 0 && leaning.eye.f_104204_ < 0 && leaning.body.f_104205_ < 0,
                "coiled into the turn, lagging and banking against it");
        // looking is a new model each frame, so a yaw that is smaller but still positive can only
        // come from the look's own eased state.
        assertTrue(looking.head.f_104204_ < first.head.f_104204_ && looking.head.f_104204_ > 0, "a disabled look fades out");
    }
}
