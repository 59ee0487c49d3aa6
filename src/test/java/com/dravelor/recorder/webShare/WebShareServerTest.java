package com.dravelor.recorder.webShare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dravelor.recorder.record.RecordPaths;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class WebShareServerTest {
    private ServiceController<MyService> service;
    private File video;
    /**
     * Contents of the fake clip. The list test compares the listed size with their length, and the
     * download test compares the served bytes with them.
     */
    private final byte[] bytes = "not really an mp4".getBytes();

    @Before
    public void setUp() throws Exception {
        File dir = new File(RecordPaths.getOriginalDir());
        // The folder may be missing in the test sandbox. mkdirs returns false, without an error,
        // when it already exists.
        dir.mkdirs();
        video = new File(dir, "clip.mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(bytes);
        out.close();
        // create() followed by startCommand(flags 0, start id 1) drives the service as a normal
        // start would. The tests connect right away, so they rely on the server listening once
        // this returns.
        service = Robolectric.buildService(MyService.class, new Intent()).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        // The failed-start test binds 8080 itself right after a destroy, so it relies on destroy
        // freeing the port. Every later setUp needs that port free as well.
        service.destroy();
    }

    @Test
    public void servesPageVerifyListAndDownloadOnPort8080() throws Exception {
        assertTrue(new String(request("GET", "/", null), "UTF-8").contains("action=download"));

        JsonObject verify = JsonParser.parseString(new String(request("POST", "/", "action=verify"), "UTF-8")).getAsJsonObject();
        // The verify action is expected to answer JSON whose verify_code is 1.
        assertEquals(1, verify.get("verify_code").getAsInt());

        JsonObject list = JsonParser.parseString(new String(request("POST", "/", "action=list"), "UTF-8")).getAsJsonObject();
        JsonObject item = null;
        // The list answer nests files as data[0].items. The loop keeps the item named clip.mp4, so
        // other files in the folder don't matter. If no item matches, item stays null and the size
        // check fails with a NullPointerException.
        for (JsonElement each : list.getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonArray("items")) {
            if ("clip.mp4".equals(each.getAsJsonObject().get("name").getAsString())) {
                item = each.getAsJsonObject();
            }
        }
        assertEquals(bytes.length, item.get("size").getAsLong());

        String path = item.get("path").getAsString();
        // The listed path is URL-encoded into the query so slashes and spaces survive. The
        // download must return exactly the bytes written in setUp.
        assertArrayEquals(bytes, request("GET", "/?action=download&path=" + URLEncoder.encode(path, "UTF-8"), null));
    }

    @Test
    public void secondStartKeepsTheRunningServer() throws Exception {
        // A second start command (id 2) while the server is running must leave the first server
        // answering.
        service.startCommand(0, 2);
        assertEquals(1, JsonParser.parseString(new String(request("POST", "/", "action=verify"), "UTF-8"))
                .getAsJsonObject().get("verify_code").getAsInt());
    }

    @Test
    public void aStartAfterAFailedOneServes() throws Exception {
        // The setUp service is destroyed first, to free 8080, and a plain ServerSocket then takes
        // the port so this first start cannot bind.
        service.destroy();
        ServerSocket holder = new ServerSocket(8080);
        service = Robolectric.buildService(MyService.class, new Intent()).create().startCommand(0, 1);
        holder.close();
        // Once the port is free, another start on the same service instance must bring the server
        // up, and the verify answer proves it is listening.
        service.startCommand(0, 2);
        assertEquals(1, JsonParser.parseString(new String(request("POST", "/", "action=verify"), "UTF-8"))
                .getAsJsonObject().get("verify_code").getAsInt());
    }

    @Test
    public void refusesAFileOutsideTheSharedFolders() throws Exception {
        File outside = File.createTempFile("secret", ".txt");
        FileOutputStream out = new FileOutputStream(outside);
        out.write(bytes);
        out.close();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8080/?action=download&path="
                + URLEncoder.encode(outside.getAbsolutePath(), "UTF-8")).openConnection();
        // getResponseCode is read directly because getInputStream, used by request(), throws on a
        // 404.
        assertEquals(HttpURLConnection.HTTP_NOT_FOUND, connection.getResponseCode());
    }

    /**
     * Sends one request to the local server and returns the whole body. A non-null form is sent as
     * a url-encoded body. The body is read to the end in 4096-byte reads. getInputStream throws on
     * 4xx and 5xx statuses, so this helper only suits requests expected to succeed.
     */
    private static byte[] request(String method, String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
        connection.setRequestMethod(method);
        if (form != null) {
            // getOutputStream needs doOutput to be true first.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = connection.getOutputStream();
            os.write(form.getBytes("UTF-8"));
            os.close();
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            result.write(buffer, 0, n);
        }
        in.close();
        connection.disconnect();
        return result.toByteArray();
    }
}
