package com.alteria.restapi.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.client.HttpResponseException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServiceActionTest {

    public static class Answer implements Result {
        public int code = 200;
        public String message;
        public String name;
        public Error error;

        public static class Error {
            public String message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message != null ? message : (error != null ? error.message : null);
        }
    }

    static class TestAction extends ServiceAction<Answer> {
        private final String mBase;

        TestAction(String base, HttpMethod method, ServiceParam... params) {
            super(new JacksonParser<Answer>(Answer.class, Answer.class, null), params);
            mBase = base;
            setHttpMethod(method);
            setEntityHelper(new JsonEntityHelper());
        }

        protected String getAction() {
            return "things.json";
        }

        protected String getBaseURL() {
            return mBase;
        }

        protected String[] getParamsNames() {
            return new String[] { "name" };
        }

        protected Answer returnSuccesfullResult() {
            return new Answer();
        }
    }

    private HttpServer server;
    private String base;
    private String method, query, body, contentType;
    private int status = 200;
    private String answer = "{\"name\":\"pizza\"}";

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            query = exchange.getRequestURI().getRawQuery();
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            body = read(exchange.getRequestBody());
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static String read(InputStream in) throws java.io.IOException {
        return InputStreamUtils.toString(in, Charset.forName("ISO-8859-1"));
    }

    @Test
    public void getPutsConstructorAndNamedParamsInTheQueryAndParsesTheAnswer() throws Exception {
        Answer result = new TestAction(base, HttpMethod.GET, new ServiceParam("oauth_token", "abc"))
                .execute(RuntimeEnvironment.getApplication(), new ServiceParam("name", "a b"),
                        new ServiceParam("other", "x"));
        assertEquals("GET", method);
        assertTrue(query, query.contains("oauth_token=abc"));
        assertTrue(query, query.contains("name=a+b"));
        assertTrue(query, !query.contains("other"));
        assertEquals("pizza", result.name);
    }

    @Test
    public void postAndPutSendAJsonBodyAndOnlyUrlParamsInTheQuery() throws Exception {
        for (HttpMethod m : new HttpMethod[] { HttpMethod.POST, HttpMethod.PUT }) {
            TestAction action = new TestAction(base, m, new ServiceParam("name", "soup"));
            action.addUrlParam(new ServiceParam("oauth_token", "abc"));
            action.execute(RuntimeEnvironment.getApplication());
            assertEquals(m.name(), method);
            assertEquals("oauth_token=abc", query);
            assertEquals("{\"name\":\"soup\"}", body);
        }
        new TestAction(base, HttpMethod.DELETE, new ServiceParam("name", "soup")).execute(RuntimeEnvironment.getApplication());
        assertEquals("DELETE", method);
        assertEquals("name=soup", query);
        assertEquals("", body);
    }

    @Test
    public void aNon200AnswerBecomesAnErrorWithTheServersMessage() throws Exception {
        status = 403;
        answer = "{\"code\":403,\"error\":{\"message\":\"bad client credentials\"}}";
        try {
            new TestAction(base, HttpMethod.GET).execute(RuntimeEnvironment.getApplication());
            fail();
        } catch (HttpResponseException e) {
            assertEquals(403, e.getStatusCode());
            assertTrue(e.getMessage(), e.getMessage().contains("bad client credentials"));
        }
        answer = "not json";
        try {
            new TestAction(base, HttpMethod.GET).execute(RuntimeEnvironment.getApplication());
            fail();
        } catch (HttpResponseException e) {
            assertEquals(401, e.getStatusCode());
        }
    }

    @Test
    public void postImageActionSendsMultipartTextAndPhoto() throws Exception {
        PostImageAction post = new PostImageAction();
        post.setUrl(base + "menu_items/7/note");
        post.setParams("oauth_token", "abc");
        post.setParams("rating", "4");
        post.setImageWithParam("photo", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        post.postCommentByHttpURLConnection();
        assertEquals(200, post.getStatusCode());
        assertTrue(contentType, contentType.startsWith("multipart/form-data; boundary="));
        assertTrue(body.contains("name=\"rating\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n4\r\n"));
        assertTrue(body.contains("name=\"photo\"; filename=\"photo.png\""));
        assertTrue(!body.contains("name=\"comments\""));
    }
}
