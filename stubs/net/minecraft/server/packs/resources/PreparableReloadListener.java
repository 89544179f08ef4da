// Stand-in for the host: PreparableReloadListener, data that is read again whenever the data packs load.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void reload(ResourceManager manager);
}
