// Stand-in for the hotfix server, which can't be had here. It serves GET /api/hotfix/check and the
// patch files of a folder laid out as DIR/<engine hash>/<patch version>.so; every answer is computed
// from the request and the files. The maker's signing key can't be had: it signs each patch's SHA-256 with
// an Ed25519 key made at its start and prints the public half, for the app's hotfix.public_key setting.
// Start: java stubs/server/HotfixServer.java DIR PORT [MIN_VERSION_CODE UPGRADE_URL MESSAGE]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public final class HotfixServer {
    public static void main(String[] args) throws Exception {
        File dir = new File(args[0]);
        long minVersionCode = args.length > 2 ? Long.parseLong(args[2]) : 0;
        String upgradeUrl = args.length > 3 ? args[3] : "";
        String message = args.length > 4 ? args[4] : "";
        KeyPair keys = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[1])), 0);
        server.createContext("/api/hotfix/check", exchange -> {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String engine = query.getOrDefault("engine", "");
            String body;
            if (Long.parseLong(query.getOrDefault("vc", "0")) < minVersionCode) {
                body = "{\"action\":\"full_upgrade\",\"upgrade_url\":" + quote(upgradeUrl)
                        + ",\"message\":" + quote(message) + "}";
            } else {
                Optional<File> newest = newestPatch(new File(dir, engine));
                String version = newest.map(f -> f.getName().replaceFirst("\\.so$", "")).orElse("");
                if (newest.isPresent() && !version.equals(query.getOrDefault("patch_version", ""))) {
                    String sha256 = sha256(newest.get());
                    body = "{\"action\":\"patch\",\"manifest\":{\"patch_version\":" + quote(version)
                            + ",\"sha256\":" + quote(sha256) + ",\"signature\":" + quote(sign(keys, sha256))
                            + ",\"target_engine_hash\":" + quote(engine) + "},\"download_url\":"
                            + quote("http://" + exchange.getRequestHeaders().getFirst("Host") + "/patches/"
                                    + engine + "/" + newest.get().getName()) + "}";
                } else {
                    body = "{\"action\":\"no_update\"}";
                }
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/patches/", exchange -> {
            File file = new File(dir, exchange.getRequestURI().getPath().substring("/patches/".length()));
            if (file.isFile()) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
        System.out.println("hotfix server stand-in on port " + server.getAddress().getPort() + ", folder " + dir
                + ", public key " + Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
    }

    private static Optional<File> newestPatch(File engineDir) {
        File[] files = engineDir.listFiles((d, name) -> name.endsWith(".so"));
        return files == null ? Optional.empty()
                : Stream.of(files).max(Comparator.comparingLong(File::lastModified));
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String sha256(File file) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static String sign(KeyPair keys, String sha256) throws IOException {
        try {
            Signature signer = Signature.getInstance("Ed25519");
            signer.initSign(keys.getPrivate());
            signer.update(sha256.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signer.sign());
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
