package com.alteria.restapi.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.client.HttpResponseException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServiceActionTest {

    public static class Answer implements Result {
        public int code = 200;
        public String message;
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

        TestAction(String base) {
            super(new JacksonParser<Answer>(Answer.class, Answer.class, null));
            mBase = base;
            setHttpMethod(HttpMethod.GET);
        }

        protected String getAction() {
            return "things.json";
        }

        protected String getBaseURL() {
            return mBase;
        }

        protected String[] getParamsNames() {
            return new String[0];
        }

        protected Answer returnSuccesfullResult() {
            return new Answer();
        }
    }

    private HttpServer server;
    private String base;
    private String answer;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(403, bytes.length);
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

    @Test
    public void aNon200AnswerBecomesAnErrorWithTheServersMessage() throws Exception {
        answer = "{\"code\":403,\"error\":{\"message\":\"bad client credentials\"}}";
        try {
            new TestAction(base).execute(RuntimeEnvironment.getApplication());
            fail();
        } catch (HttpResponseException e) {
            assertEquals(403, e.getStatusCode());
            assertTrue(e.getMessage(), e.getMessage().contains("bad client credentials"));
        }
        answer = "not json";
        try {
            new TestAction(base).execute(RuntimeEnvironment.getApplication());
            fail();
        } catch (HttpResponseException e) {
            assertEquals(401, e.getStatusCode());
        }
    }
}
