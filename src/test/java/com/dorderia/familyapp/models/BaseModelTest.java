/*
 * Drives Skill.reqSkillList through await in three ways. Without a session the call fails with the
 * server's message. After logOn it returns the parsed list. Against a local HttpServer that
 * answers with HTML, it fails with no result. The test reaches that server by swapping the base
 * URL system property, and restores it in finally so later tests still reach the usual server.
 */
package com.dorderia.familyapp.models;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.sn.main.SNManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A model request reads the {isSuccess, data, errMsg} envelope into one AsyncManagerResult: the
 * parsed models, the server's error text, or an error when the body is not JSON.
 */
public class BaseModelTest extends AppTestBase {

    @Test
    public void skillListReadsDataErrorAndBadBody() throws Exception {
        final SNManager $ = new SNManager(app());
        // Before logOn there is no access code, so the server refuses the request and its error
        // text, here "token", becomes the result message.
        AsyncManagerResult refused = await(l -> Skill.instance($).reqSkillList("1,3", l));
        assertFalse(refused.isSuccess());
        assertEquals("token", refused.getMessage());

        logOn();
        AsyncManagerResult ok = await(l -> Skill.instance($).reqSkillList("1,3", l));
        assertTrue(ok.getMessage(), ok.isSuccess());
        @SuppressWarnings("unchecked")
        List<Skill> skills = (List<Skill>) ok.getResult();
        // Two ids were asked for, "1,3", so two skills come back in that order; index 1 is the
        // skill with id 3.
        assertEquals(2, skills.size());
        assertEquals("3", skills.get(1).getSkillId());
        assertEquals("Social", skills.get(1).getSkillName());

        // A server answering a page instead of JSON.
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Port 0 lets the system pick a free port. The handler answers every path with status 200
        // and an HTML body, so only the JSON reading can fail.
        page.createContext("/", exchange -> {
            byte[] body = "<html>Service unavailable</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        String base = System.getProperty(AppConfig.BASE_URL_PROPERTY);
        System.setProperty(AppConfig.BASE_URL_PROPERTY, "http://127.0.0.1:" + page.getAddress().getPort());
        try {
            AsyncManagerResult bad = await(l -> Skill.instance($).reqSkillList("1", l));
            assertFalse(bad.isSuccess());
            assertNull(bad.getResult());
        } finally {
            System.setProperty(AppConfig.BASE_URL_PROPERTY, base);
            page.stop(0);
        }
    }
}
