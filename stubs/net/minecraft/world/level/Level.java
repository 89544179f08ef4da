// Stand-in for the host: Level. A flat world (solid below y = 0, air above, unless blocks are placed), its block
// entities and entities, game time, and the sounds and entity events that happened in it (recorded to be checked).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("dimension")), new ResourceLocation("overworld"));
    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> placed = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final ProfilerFiller profiler = new ProfilerFiller();
    private final DamageSources damageSources = new DamageSources();
    private final List<PlayedSound> sounds = new ArrayList<>();
    private final List<String> entityEvents = new ArrayList<>();
    protected long gameTime;

    public record PlayedSound(SoundEvent sound, double x, double y, double z, SoundSource source, float volume, float pitch) {
    }

    protected Level(boolean isClientSide, ResourceKey<Level> dimension) {
        this.f_46443_ = isClientSide;
        this.dimension = dimension;
    }

    public boolean m_5776_() {
        return f_46443_;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public long m_46467_() {
        return gameTime;
    }

    public ProfilerFiller m_46473_() {
        return profiler;
    }

    public DamageSources m_269111_() {
        return damageSources;
    }

    // Blocks

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = placed.get(pos.m_7949_());
        if (state != null) return state;
        return pos.m_123342_() < 0 ? Blocks.f_50069_.m_49966_() : Blocks.f_50016_.m_49966_();
    }

    /** Places a block; an EntityBlock's block entity replaces the one that stood there. */
    public boolean m_46597_(BlockPos pos, BlockState state) {
        BlockPos at = pos.m_7949_();
        placed.put(at, state);
        blockEntities.remove(at);
        BlockEntity entity = state.m_60734_() instanceof EntityBlock block ? block.newBlockEntity(at, state) : null;
        if (entity != null) blockEntities.put(at, entity);
        // Always true, where the game's setBlock gives false when nothing changes or the position
        // lies outside the world.
        return true;
    }

    public Collection<BlockEntity> blockEntities() {
        return blockEntities.values();
    }

    public boolean m_46805_(BlockPos pos) {
        // Only x and z are checked; the game also rejects positions outside the build height.
        return Math.abs(pos.m_123341_()) < 30_000_000 && Math.abs(pos.m_123343_()) < 30_000_000;
    }

    public int m_151558_() {
        // Fixed here, where the game takes build height from the dimension type.
        return 320;
    }

    public int m_141937_() {
        return -64;
    }

    /** One above the highest solid block of the column. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored; every type counts solid blocks alone.
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            if (solidAt(x, y, z)) return y + 1;
        }
        return m_141937_();
    }

    private boolean solidAt(int x, int y, int z) {
        return m_8055_(new BlockPos(x, y, z)).m_280296_();
    }

    /** True when no solid block's cube overlaps the box. */
    public boolean m_45756_(Entity entity, AABB box) {
        // Every solid block counts as a full cube and entities are ignored, where the game tests
        // block shapes, blocking entities and the world border.
        for (int x = Mth.m_14107_(box.f_82288_); x < Mth.m_14167_(box.f_82291_); x++)
            for (int y = Mth.m_14107_(box.f_82289_); y < Mth.m_14167_(box.f_82292_); y++)
                for (int z = Mth.m_14107_(box.f_82290_); z < Mth.m_14167_(box.f_82293_); z++)
                    if (solidAt(x, y, z)) return false;
        return true;
    }

    /** How far a box may move along one axis (0 = x, 1 = y, 2 = z) before a solid block stops it. */
    public double clipAxis(AABB box, int axis, double delta) {
        if (delta == 0.0) return 0.0;
        double[] min = {box.f_82288_, box.f_82289_, box.f_82290_};
        double[] max = {box.f_82291_, box.f_82292_, box.f_82293_};
        double lo = delta > 0 ? max[axis] : min[axis] + delta;
        double hi = delta > 0 ? max[axis] + delta : min[axis];
        int[] from = new int[3];
        int[] to = new int[3];
        for (int a = 0; a < 3; a++) {
            from[a] = Mth.m_14107_(a == axis ? lo : min[a] + 1.0E-7);
            to[a] = Mth.m_14107_(a == axis ? hi : max[a] - 1.0E-7);
        }
        double result = delta;
        for (int x = from[0]; x <= to[0]; x++)
            for (int y = from[1]; y <= to[1]; y++)
                for (int z = from[2]; z <= to[2]; z++) {
                    if (!solidAt(x, y, z)) continue;
                    int[] block = {x, y, z};
                    if (delta > 0) result = Math.min(result, Math.max(0.0, block[axis] - max[axis]));
                    else result = Math.max(result, Math.min(0.0, block[axis] + 1 - min[axis]));
                }
        return result;
    }

    /** Follows the segment in small steps and stops in the first solid block. */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45702_();
        Vec3 to = context.m_45693_();
        double length = from.m_82554_(to);
        // Samples about 32 points per block of length, so a hit lands just inside the block, not
        // on its face as in the game's exact ray test.
        int steps = Math.max(1, (int) Math.ceil(length * 32));
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.m_165921_(to, (double) i / steps);
            BlockPos pos = BlockPos.m_274446_(p);
            if (m_8055_(pos).m_280296_()) return new BlockHitResult(p, pos, false);
        }
        return new BlockHitResult(to, BlockPos.m_274446_(to), true);
    }

    // Entities

    public Entity m_6815_(int id) {
        return entities.get(id);
    }

    public Iterable<Entity> m_104735_() {
        return List.copyOf(entities.values());
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && entity.m_20191_().m_82381_(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** Adds an entity unless a join listener cancels it. */
    public boolean m_7967_(Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.put(entity.m_19879_(), entity);
        return true;
    }

    public void removeEntity(Entity entity, Entity.RemovalReason reason) {
        if (entities.remove(entity.m_19879_()) != null) {
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    /** Ticks every entity that does not ride another; riders follow their vehicle. */
    public void tickEntities() {
        for (Entity entity : List.copyOf(entities.values())) {
            if (entity.m_213877_()) continue;
            if (entity.m_20159_()) {
                entity.m_6075_();
                entity.m_6083_();
            } else {
                entity.m_8119_();
            }
        }
    }

    // Sounds and events

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only records the sound and ignores the excepted player, whom the game leaves out.
        sounds.add(new PlayedSound(sound, x, y, z, source, volume, pitch));
    }

    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    public List<PlayedSound> playedSounds() {
        return sounds;
    }

    public void m_7605_(Entity entity, byte event) {
        // Records "id:event" rather than sending it to clients as the game does.
        entityEvents.add(entity.m_19879_() + ":" + event);
    }

    public List<String> entityEvents() {
        return entityEvents;
    }
}
