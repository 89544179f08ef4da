/*
 * Checks the mod's SimpleChannel and its buffer helpers. roundTrip encodes a packet with
 * CHANNEL.toBuffer, decodes it for a given direction, and requires the same class back with the
 * buffer fully read. field reads a packet's private fields by reflection so the decoded values can
 * be compared. The tests cover field preservation, refusal of the wrong direction, registration of
 * a packet with no side, and the tagged values of ExtendedFriendlyByteBuf.writeAny and readAny.
 */
package net.lorlelio.deluxelib.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.lorlelio.deluxelib.DeluxeLib;
import net.lorlelio.deluxelib.GameTest;
import net.lorlelio.deluxelib.camera.ShakeProfile;
import net.lorlelio.deluxelib.math.Interpolation;
import net.lorlelio.deluxelib.network.packet.AnimationSyncServerPacket;
import net.lorlelio.deluxelib.network.packet.CameraShakeClientboundPacket;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.simple.SimpleChannel;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class NetworkTest extends GameTest {

    /**
     * Shared by all tests. It is the same channel the mod sends on, so the round trips use the
     * real registrations.
     */
    private static final SimpleChannel CHANNEL = DeluxeLib.NETWORK.channel();

    @Test
    void packetsCrossTheModsChannelWithTheirFields() throws ReflectiveOperationException {
        // Every setting gets its own distinct value, so two fields swapped in encoding would fail
        // the list comparison.
        ShakeProfile sent = ShakeProfile.builder().durationTicks(33).fadeInTicks(4).fadeOutTicks(7).frequency(11.5F)
                .octaves(3).persistence(0.4F).lacunarity(2.5F).easing(Interpolation.EASE_IN)
                .amplitude(0.1F, 0.2F, 0.3F).seed(123456789L).build();
        CameraShakeClientboundPacket shake = (CameraShakeClientboundPacket) roundTrip(
                new CameraShakeClientboundPacket(sent, true), NetworkDirection.PLAY_TO_CLIENT);
        // The names "profile", "replace", "entityId", "animationName", "stopFlag" and "next" must
        // match the packets' declared fields; renaming a field breaks these lookups.
        ShakeProfile got = (ShakeProfile) field(shake, "profile");
        assertEquals(List.of(33, 4, 7, 11.5F, 3, 0.4F, 2.5F, Interpolation.EASE_IN, 0.1F, 0.2F, 0.3F, 123456789L), List.of(
                got.durationTicks(), got.fadeInTicks(), got.fadeOutTicks(), got.frequency(), got.octaves(), got.persistence(),
                got.lacunarity(), got.easing(), got.amplitudeX(), got.amplitudeY(), got.amplitudeZ(), got.seed()));
        assertEquals(true, field(shake, "replace"));

        // A null next is included to check that the optional string comes back as null rather than
        // as text.
        for (String next : Arrays.asList("idle", null)) {
            Object sync = roundTrip(new AnimationSyncServerPacket(42, "swing", false, next), NetworkDirection.PLAY_TO_SERVER);
            assertEquals(Arrays.asList(42, "swing", false, next), Arrays.asList(field(sync, "entityId"),
                    field(sync, "animationName"), field(sync, "stopFlag"), field(sync, "next")));
        }
    }

    @Test
    void aPacketSentTheWrongWayOrWithoutASideIsRefused() {
        ShakeProfile profile = ShakeProfile.builder().build();
        // Decoding a client-bound packet as server-bound throws IllegalStateException, and so does
        // the reverse case below.
        assertThrows(IllegalStateException.class, () -> roundTrip(
                new CameraShakeClientboundPacket(profile, false), NetworkDirection.PLAY_TO_SERVER));
        assertThrows(IllegalStateException.class, () -> roundTrip(
                new AnimationSyncServerPacket(1, "a", true, null), NetworkDirection.PLAY_TO_CLIENT));

        // A fresh DeluxeNetwork refuses to register Sideless, because it declares no direction,
        // and throws IllegalArgumentException.
        DeluxeNetwork network = new DeluxeNetwork(new ResourceLocation("deluxelibtest", "sideless"));
        assertThrows(IllegalArgumentException.class, () -> network.register(Sideless.class, Sideless::new));
    }

    @Test
    void taggedValuesRoundTripAndUnknownTypesAreRefused() {
        ExtendedFriendlyByteBuf buf = new ExtendedFriendlyByteBuf(Unpooled.buffer());
        UUID uuid = UUID.randomUUID();
        // Arrays.asList is used because the list holds a null, and each value must read back equal
        // in write order.
        List<Object> values = Arrays.asList(7, true, 1.5F, "text", 2.25, 1L << 40, uuid, null);
        values.forEach(buf::writeAny);
        buf.writeAny(new Vector3f(1, 2, 3));
        buf.writeAny(new Vec3(4, 5, 6));
        buf.writeAny(new ItemStack(Items.f_42383_, 3));
        for (Object value : values) assertEquals(value, buf.readAny());
        assertEquals(new Vector3f(1, 2, 3), buf.readAny());
        // A Vec3 is checked component by component, and an ItemStack by its item and count,
        // instead of by equality of the whole object.
        Vec3 vec = (Vec3) buf.readAny();
        assertEquals(List.of(4.0, 5.0, 6.0), List.of(vec.f_82479_, vec.f_82480_, vec.f_82481_));
        ItemStack stack = (ItemStack) buf.readAny();
        assertSame(Items.f_42383_, stack.m_41720_());
        assertEquals(3, stack.m_41613_());

        // The failed write has to leave the buffer untouched; otherwise readableBytes would not
        // reach 0 at the end.
        assertThrows(IllegalArgumentException.class, () -> buf.writeAny(new Object()));
        // 42 is not a known tag, so readAny returns null while still consuming that byte.
        buf.writeByte(42);
        assertNull(buf.readAny(), "an unknown id reads as null");
        assertEquals(0, buf.readableBytes());
    }

    private static Object roundTrip(AbstractNetworkPacket<?> packet, NetworkDirection direction) {
        FriendlyByteBuf buf = CHANNEL.toBuffer(packet);
        Object decoded = CHANNEL.fromBuffer(buf, direction);
        assertTrue(decoded.getClass() == packet.getClass() && buf.readableBytes() == 0, "decoded whole");
        return decoded;
    }

    /**
     * getDeclaredField searches only the packet's own class, so the field must be declared there
     * and not in a superclass.
     */
    private static Object field(Object packet, String name) throws ReflectiveOperationException {
        Field field = packet.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(packet);
    }

    /**
     * Has empty read and write methods and no marked direction, which is the case register must
     * reject.
     */
    static final class Sideless extends AbstractNetworkPacket<Sideless> {
        @Override
        protected void read(ExtendedFriendlyByteBuf buf) {
        }

        @Override
        protected void write(ExtendedFriendlyByteBuf buf) {
        }
    }
}
