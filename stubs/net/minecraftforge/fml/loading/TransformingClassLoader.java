// Stand-in for the host: the loader's transforming class loader, which defines the game and the mod through Mixin.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Install as the JVM's system class loader: {@code -Djava.system.class.loader=net.minecraftforge.fml.loading.TransformingClassLoader}.
 * Game and mod classes (those of the game's packages and any read from a class-path folder) are defined here
 * (child-first, bytes read from the parent's class path, passed through Mixin); everything else, this class and the
 * mixin service come from the parent.
 */
public class TransformingClassLoader extends ClassLoader {
    private static final String[] TRANSFORMED = {"net.minecraft.", "net.minecraftforge.", "com.mojang.", "net.lorlelio."};
    private static final String[] SHARED = {"net.minecraftforge.fml.loading.TransformingClassLoader", "net.minecraftforge.fml.loading.MixinService"};
    private static IMixinTransformer transformer;
    private static final java.util.List<String> MIXED_IN = new java.util.concurrent.CopyOnWriteArrayList<>();

    static {
        registerAsParallelCapable();
    }

    private final Map<URL, ProtectionDomain> domains = new ConcurrentHashMap<>();

    public TransformingClassLoader(ClassLoader parent) {
        super("transformer", parent);
    }

    boolean isTransformed(String name) {
        for (String shared : SHARED) {
            if (name.startsWith(shared)) return false;
        }
        for (String prefix : TRANSFORMED) {
            if (name.startsWith(prefix)) return true;
        }
        // A mod beside the game: its classes come from a class-path folder, not from a library jar.
        URL url = getParent().getResource(name.replace('.', '/') + ".class");
        return url != null && url.getProtocol().equals("file");
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isTransformed(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) type = findClass(name);
            if (resolve) resolveClass(type);
            return type;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        if (!isTransformed(name)) throw new ClassNotFoundException(name);
        String path = name.replace('.', '/') + ".class";
        URL url = getParent().getResource(path);
        if (url == null) throw new ClassNotFoundException(name);
        byte[] bytes;
        try (InputStream in = url.openStream()) {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        // Mixin applies the mixins targeting this class, and rejects mixin classes that are not accessors.
        byte[] original = bytes;
        bytes = transformer(this).transformClassBytes(name, name, bytes);
        if (!java.util.Arrays.equals(original, bytes)) MIXED_IN.add(name);
        return defineClass(name, bytes, 0, bytes.length, domainOf(url, path));
    }

    /** The classes defined so far that mixins were applied to. */
    public static java.util.List<String> mixedInClasses() {
        return MIXED_IN;
    }

    /** The class path entry (directory or jar) the class came from, as its code source. */
    private ProtectionDomain domainOf(URL url, String path) {
        String s = url.toString();
        try {
            URL root = new URL(s.startsWith("jar:") ? s.substring(4, s.lastIndexOf("!/")) : s.substring(0, s.length() - path.length()));
            return domains.computeIfAbsent(root, r -> new ProtectionDomain(new CodeSource(r, (CodeSigner[]) null), null, this, null));
        } catch (MalformedURLException e) {
            return null;
        }
    }

    @Override
    public URL getResource(String name) {
        return getParent().getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        return getParent().getResources(name);
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        return getParent().getResourceAsStream(name);
    }

    /** Starts Mixin once per JVM: the service, the mod's config, the INIT and DEFAULT phases, then the transformer. */
    private static synchronized IMixinTransformer transformer(ClassLoader gameLoader) {
        if (transformer == null) {
            MixinService.gameLoader = gameLoader;
            MixinBootstrap.init();
            Mixins.addConfiguration("deluxelib.mixins.json");
            try {
                Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
                gotoPhase.setAccessible(true);
                gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
                gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Mixin environment could not reach the DEFAULT phase", e);
            }
            transformer = MixinService.transformerFactory.createTransformer();
        }
        return transformer;
    }
}
