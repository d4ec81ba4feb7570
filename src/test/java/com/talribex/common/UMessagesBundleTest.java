package com.talribex.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class UMessagesBundleTest {

    // Literal keys handed to I18NHelper: getUIString("key"), createException("key") and the
    // forms that name the "umessages" bundle first. The negative lookahead skips the bundle name
    // itself when the key that follows it is not a literal.
    private static final Pattern KEY_CALL = Pattern.compile(
            "(?:getUIString\\(|createException\\((?:\\s*\"umessages\",)?|getString\\(\\s*\"umessages\",)\\s*\"(?!umessages\")([a-z0-9_]+)\"");

    @Test
    void everyLiteralKeyIsInTheBundle() throws IOException {
        // The bundle name holds the "resource/" prefix.
        ResourceBundle bundle = ResourceBundle.getBundle("resource/umessages");
        List<String> missing;
        // The path is relative, so the test must run from the project root.
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            missing = files.filter(p -> p.toString().endsWith(".java"))
                    .flatMap(p -> KEY_CALL.matcher(read(p)).results().map(m -> m.group(1)))
                    .filter(key -> !bundle.containsKey(key))
                    .distinct().sorted().toList();
        }
        assertEquals(List.of(), missing);
    }

    private static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
