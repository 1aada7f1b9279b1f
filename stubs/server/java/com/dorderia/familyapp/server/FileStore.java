/*
 * Part of the stand-in for the app's own backend: the files it serves. Uploaded avatars and
 * message pictures, seeded files, and objects that the app's S3 client PUTs (path-style,
 * /<bucket>/<key>, single or multipart, plain or aws-chunked bodies) are kept in memory and
 * served back with GET at the same path.
 */
package com.dorderia.familyapp.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public class FileStore {

    static class StoredFile {
        final byte[] data;
        final String contentType;

        StoredFile(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
        }
    }

    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    private final Map<String, TreeMap<Integer, byte[]>> uploads = new ConcurrentHashMap<>();
    private final AtomicLong uploadSeq = new AtomicLong();

    public void put(String path, byte[] data, String contentType) {
        files.put(path, new StoredFile(data, contentType == null || contentType.isEmpty() ? typeOf(path) : contentType));
    }

    public byte[] get(String path) {
        StoredFile f = files.get(path);
        return f == null ? null : f.data;
    }

    public boolean exists(String path) {
        return files.containsKey(path);
    }

    static String typeOf(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".mp4")) return "video/mp4";
        if (p.endsWith(".m4a")) return "audio/mp4";
        if (p.endsWith(".pdf")) return "application/pdf";
        if (p.endsWith(".html")) return "text/html; charset=utf-8";
        if (p.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    /**
     * A solid-colour PNG, used for seeded pictures and default avatars.
     */
    static byte[] png(int width, int height, String color) {
        try {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.decode(color).getRGB();
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Body of an S3 PUT, with the aws-chunked framing ("size;chunk-signature=...\r\n data \r\n")
     * removed when the client streams it that way.
     */
    static byte[] s3Body(StandInServer.Req req) {
        boolean chunked = req.header("x-amz-content-sha256").startsWith("STREAMING-")
                || req.header("Content-Encoding").contains("aws-chunked");
        if (!chunked) {
            return req.body;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = req.body;
        int i = 0;
        while (i < b.length) {
            int lineEnd = i;
            while (lineEnd + 1 < b.length && !(b[lineEnd] == '\r' && b[lineEnd + 1] == '\n')) {
                lineEnd++;
            }
            String header = new String(b, i, lineEnd - i, StandardCharsets.US_ASCII);
            // Chunk signatures are skipped over and never checked, unlike S3, which verifies each
            // one.
            int semi = header.indexOf(';');
            int size = Integer.parseInt((semi < 0 ? header : header.substring(0, semi)).trim(), 16);
            i = lineEnd + 2;
            if (size == 0) {
                break;
            }
            out.write(b, i, size);
            i += size + 2;
        }
        return out.toByteArray();
    }

    static StandInServer.Resp xml(String body) {
        return StandInServer.Resp.text(200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
    }

    StandInServer.Resp handle(StandInServer.Req req) throws Exception {
        String path = StandInServer.decode(req.path);
        String uploadId = req.query.get("uploadId");
        switch (req.method) {
            case "PUT": {
                byte[] data = s3Body(req);
                String part = req.query.get("partNumber");
                // A part whose upload id is not known here is stored as a whole object at the
                // path, where S3 answers 404 NoSuchUpload.
                if (uploadId != null && part != null && uploads.containsKey(uploadId)) {
                    uploads.get(uploadId).put(Integer.parseInt(part), data);
                } else {
                    put(path, data, req.header("Content-Type"));
                }
                StandInServer.Resp r = new StandInServer.Resp();
                r.headers.put("ETag", "\"" + md5(data) + "\"");
                return r;
            }
            case "POST": {
                int slash = path.indexOf('/', 1);
                String bucket = slash < 0 ? path.substring(1) : path.substring(1, slash);
                String key = slash < 0 ? "" : path.substring(slash + 1);
                if (req.query.containsKey("uploads")) {
                    String id = "upload" + uploadSeq.incrementAndGet();
                    uploads.put(id, new TreeMap<Integer, byte[]>());
                    return xml("<InitiateMultipartUploadResult><Bucket>" + bucket + "</Bucket><Key>" + key
                            + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
                }
                // Completing ignores the part list in the request body and joins every stored part
                // by part number, while S3 assembles only the listed parts and checks their ETags.
                if (uploadId != null && uploads.containsKey(uploadId)) {
                    ByteArrayOutputStream all = new ByteArrayOutputStream();
                    for (byte[] part : uploads.remove(uploadId).values()) {
                        all.write(part);
                    }
                    byte[] data = all.toByteArray();
                    put(path, data, null);
                    // The ETag is the MD5 of the whole object followed by -1, while S3 uses the
                    // MD5 of the concatenated part digests followed by the number of parts.
                    return xml("<CompleteMultipartUploadResult><Location>" + req.abs(req.path) + "</Location><Bucket>"
                            + bucket + "</Bucket><Key>" + key + "</Key><ETag>\"" + md5(data)
                            + "-1\"</ETag></CompleteMultipartUploadResult>");
                }
                break;
            }
            case "DELETE":
                if (uploadId != null) {
                    uploads.remove(uploadId);
                } else {
                    files.remove(path);
                }
                StandInServer.Resp r = new StandInServer.Resp();
                r.status = 204;
                return r;
            case "GET":
            case "HEAD": {
                StoredFile f = files.get(path);
                if (f != null) {
                    StandInServer.Resp ok = new StandInServer.Resp();
                    ok.contentType = f.contentType;
                    ok.body = f.data;
                    ok.headers.put("ETag", "\"" + md5(f.data) + "\"");
                    return ok;
                }
                break;
            }
            default:
                break;
        }
        // A missing object gets a plain-text 404, where S3 sends an XML NoSuchKey error.
        return StandInServer.Resp.text(404, "text/plain; charset=utf-8", "Not found: " + path);
    }
}
