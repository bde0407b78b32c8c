// Stand-in for a native-library path injector: puts a directory first in the native library
// directories that the app's class loader (dalvik.system.BaseDexClassLoader) searches.
package loader;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ReflectPathInjector {

    /** Throws when the class loader holds no such path list (e.g. off Android). */
    public static void inject(ClassLoader classLoader, File dir) throws Exception {
        Object pathList = field(classLoader.getClass(), "pathList").get(classLoader);
        Class<?> pathListClass = pathList.getClass();
        Field dirsField = field(pathListClass, "nativeLibraryDirectories");
        @SuppressWarnings("unchecked")
        List<File> dirs = new ArrayList<>((Collection<File>) dirsField.get(pathList));
        dirs.remove(dir);
        dirs.add(0, dir);
        dirsField.set(pathList, dirs);

        Field systemDirsField = field(pathListClass, "systemNativeLibraryDirectories");
        @SuppressWarnings("unchecked")
        List<File> all = new ArrayList<>(dirs);
        all.addAll((Collection<File>) systemDirsField.get(pathList));
        Method make = pathListClass.getDeclaredMethod("makePathElements", List.class);
        make.setAccessible(true);
        field(pathListClass, "nativeLibraryPathElements").set(pathList, make.invoke(null, all));
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
