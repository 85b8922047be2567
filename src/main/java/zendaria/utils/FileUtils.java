package zendaria.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {
    /**
     * The file's text, or an empty string when it is missing or unreadable.
     */
    public static String readFile(String path) {
        File file = new File(path);
        try {
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            Logger.log("[-]\t" + e);
            return "";
        }
    }

    public static void writeFile(String content, String path) {
        try {
            Files.write(new File(path).toPath(), (content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.log("[-]\t" + e);
        }
    }
}
