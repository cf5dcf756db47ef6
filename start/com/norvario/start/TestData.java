package com.norvario.start;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/** The sample data in stubs/data, and writable copies of it for runs on other data. */
public final class TestData {
    public static final File SAMPLE = new File("stubs/data");

    private TestData() {}

    public interface Edit {
        void apply(JSONObject manifest) throws Exception;
    }

    public static JSONObject mainManifest() throws Exception {
        return manifest("main");
    }

    public static JSONObject manifest(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(SAMPLE, "manifests/norvario-demo/" + name + ".json").toPath())));
    }

    /** A copy of the sample data in a new temporary folder. */
    public static File copy() throws IOException {
        Path to = Files.createTempDirectory("stubdata");
        Path from = SAMPLE.toPath();
        try (Stream<Path> all = Files.walk(from)) {
            for (Path p : (Iterable<Path>) all::iterator) {
                Path dest = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(dest);
                else Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return to.toFile();
    }

    /** A copy of the sample data whose main manifest is changed by edit (e.g. to set openToFeature or login). */
    public static File withMainManifest(Edit edit) throws Exception {
        File data = copy();
        File main = new File(data, "manifests/norvario-demo/main.json");
        JSONObject manifest = new JSONObject(new String(Files.readAllBytes(main.toPath())));
        edit.apply(manifest);
        Files.write(main.toPath(), manifest.toString().getBytes());
        return data;
    }

    public static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }
}
