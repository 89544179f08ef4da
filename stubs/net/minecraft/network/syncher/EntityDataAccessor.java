// Stand-in for the host: EntityDataAccessor, the id of a synced entity value.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int f_135010_, EntityDataSerializer<T> f_135011_) {
}
