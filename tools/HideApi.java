// Build step: android-all holds Android's hidden API, which the SDK's android.jar leaves out. Its
// hidden int getUserId() clashes with GameActivity's String getUserId(), so javac gets copies of
// Context and ContextWrapper without it, in the class output ahead of android-all; they are
// removed after compiling. Arguments: the android-all jar, the class output folder.
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarFile;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class HideApi {
    public static void main(String[] args) throws Exception {
        try (JarFile jar = new JarFile(args[0])) {
            for (String name : new String[] {"android/content/Context", "android/content/ContextWrapper"}) {
                ClassReader reader;
                try (InputStream in = jar.getInputStream(jar.getEntry(name + ".class"))) {
                    reader = new ClassReader(in);
                }
                ClassWriter writer = new ClassWriter(0);
                reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
                    @Override
                    public MethodVisitor visitMethod(int access, String method, String desc, String sig, String[] exceptions) {
                        return method.equals("getUserId") && desc.equals("()I") ? null : super.visitMethod(access, method, desc, sig, exceptions);
                    }
                }, 0);
                Path out = Path.of(args[1], name + ".class");
                Files.createDirectories(out.getParent());
                Files.write(out, writer.toByteArray());
            }
        }
    }
}
