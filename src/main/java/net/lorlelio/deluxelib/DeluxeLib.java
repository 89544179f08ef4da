/*
 * Boots the mod when the loader constructs it. The constructor registers ten packet classes on the
 * shared channel, the SERVER config, and the arpy entity type along with its attribute listener on
 * the mod bus. On the client only, it also registers the arpy possession listeners. Packet ids
 * come from the order of the register calls, and both sides run this same constructor, so both
 * number the packets alike.
 */
package net.lorlelio.deluxelib;

import com.mojang.logging.LogUtils;

import net.lorlelio.deluxelib.client.ArpyPossessionClient;
import net.lorlelio.deluxelib.config.DeluxeServerConfig;
import net.lorlelio.deluxelib.network.DeluxeNetwork;
import net.lorlelio.deluxelib.network.packet.ActivatePossessionServerPacket;
import net.lorlelio.deluxelib.network.packet.AnimationSyncClientboundPacket;
import net.lorlelio.deluxelib.network.packet.AnimationSyncServerPacket;
import net.lorlelio.deluxelib.network.packet.ArpyAttackServerPacket;
import net.lorlelio.deluxelib.network.packet.ArpyCancelPossessionServerPacket;
import net.lorlelio.deluxelib.network.packet.ArpyInputServerPacket;
import net.lorlelio.deluxelib.network.packet.CameraShakeClientboundPacket;
import net.lorlelio.deluxelib.network.packet.CancelPossessionServerPacket;
import net.lorlelio.deluxelib.network.packet.DismountPerchServerPacket;
import net.lorlelio.deluxelib.network.packet.PossessedInputServerPacket;
import net.lorlelio.deluxelib.test.ArpyEntity;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

/**
 * The mod: registers the packets of {@link #NETWORK}, the server config, the arpy test mount and,
 * on the client, the arpy possession listeners.
 */
@Mod(DeluxeLib.MODID)
public final class DeluxeLib {

    public static final String MODID = "deluxelib";

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Built when the class loads, before the constructor runs, so the channel named deluxelib:main
     * exists by the time packets are registered on it.
     */
    public static final DeluxeNetwork NETWORK = new DeluxeNetwork(new ResourceLocation(MODID, "main"));

    /**
     * Holds its entries until register(modBus) in the constructor hands it to the mod bus; nothing
     * reaches the game registry before then.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);

    /**
     * The supplier runs only when the registry fires, building a CREATURE type 0.9 wide and 0.9
     * high; ARPY has no value before that.
     */
    public static final RegistryObject<EntityType<ArpyEntity>> ARPY = ENTITY_TYPES.register("arpy",
            () -> EntityType.Builder.m_20704_(ArpyEntity::new, MobCategory.CREATURE).m_20699_(0.9F, 0.9F).m_20712_("arpy"));

    public DeluxeLib() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Each call takes the next id counting from 0, so this order gives ids 0 to 9; moving or
        // inserting a call renumbers every packet after it.
        NETWORK.register(ActivatePossessionServerPacket.class, ActivatePossessionServerPacket::new);
        NETWORK.register(CancelPossessionServerPacket.class, CancelPossessionServerPacket::new);
        NETWORK.register(PossessedInputServerPacket.class, PossessedInputServerPacket::new);
        NETWORK.register(DismountPerchServerPacket.class, DismountPerchServerPacket::new);
        NETWORK.register(AnimationSyncServerPacket.class, AnimationSyncServerPacket::new);
        NETWORK.register(AnimationSyncClientboundPacket.class, AnimationSyncClientboundPacket::new);
        NETWORK.register(CameraShakeClientboundPacket.class, CameraShakeClientboundPacket::new);
        NETWORK.register(ArpyInputServerPacket.class, ArpyInputServerPacket::new);
        NETWORK.register(ArpyAttackServerPacket.class, ArpyAttackServerPacket::new);
        NETWORK.register(ArpyCancelPossessionServerPacket.class, ArpyCancelPossessionServerPacket::new);

        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, DeluxeServerConfig.SPEC);

        ENTITY_TYPES.register(modBus);
        modBus.addListener(DeluxeLib::onEntityAttributes);

        // The inner supplier is only run on the client, so a dedicated server never loads the
        // client listener class.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ArpyPossessionClient.registerListeners(modBus));

        // packetCount is the id counter, so this logs 10 after the calls above.
        LOGGER.info("[DeluxeLib] loaded: {} packets, SERVER config registered", NETWORK.packetCount());
    }

    /**
     * Gives the arpy type the attribute values built in ArpyEntity.createAttributes; ModStartTest
     * checks one of them, 0.6.
     */
    private static void onEntityAttributes(@NotNull EntityAttributeCreationEvent event) {
        event.put(ARPY.get(), ArpyEntity.createAttributes().m_22265_());
    }
}
