package com.jaltelio.QDReader.core.cos;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CosUploadManagerTest {
    private HttpServer server;
    private final List<String> requests = new ArrayList<>();

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void uploadPutsTheFileWithItsSignAndNeedsASign() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[256];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Authorization") + " " + body.toString("UTF-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();

        File file = File.createTempFile("upload", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("image".getBytes("UTF-8"));
        }
        CosUploadManager manager = CosUploadManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication(), new CosUploadOptions(new CosUploadOptions.CosUploadOptionsBuilder()
                .setHost("http://localhost:" + server.getAddress().getPort() + "/")));

        assertTrue(manager.upload("bucket", file.getPath(), "folder/a.jpg", "signed"));
        assertFalse(manager.upload("bucket", file.getPath(), "folder/b.jpg", null));

        assertEquals(1, requests.size());
        assertEquals("PUT /bucket/folder/a.jpg signed image", requests.get(0));
    }
}
