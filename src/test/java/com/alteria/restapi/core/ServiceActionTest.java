/*
 * Runs service actions and parsers against a local JDK HttpServer whose one handler records each
 * request's raw query, body and Authorization header, then answers with the status and body the
 * test set. The tests check that params do not carry over between runs of one action and that
 * tokens and card data go in the body. They also check that both parser classes parse and apply
 * their hooks, that a failed image post resets its status, and how non-200 answers become
 * HttpResponseException.
 */
package com.alteria.restapi.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.LoginAction;
import com.pelleza.android.services.actions.UpdateCartAction;
import com.pelleza.android.utils.SessionStore;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.client.HttpResponseException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Scanner;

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
            // Prefers the top-level message, then error.message: {"error":{"message":"x"}} gives
            // x, and an empty object gives null.
            return message != null ? message : (error != null ? error.message : null);
        }
    }

    /**
     * Minimal GET action whose base URL points at the local server and which declares page and
     * query as its params.
     */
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
            return new String[] {"page", "query"};
        }

        protected Answer returnSuccesfullResult() {
            return new Answer();
        }
    }

    private HttpServer server;
    private String base;
    private String answer;
    /**
     * The default 403 holds for tests that never set status, and the non-200 test relies on it.
     */
    private int status = 403;
    private String query;
    private String body;
    private String authorization;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            query = exchange.getRequestURI().getRawQuery();
            // The \A delimiter makes next() return the whole body as one token; an empty body
            // gives an empty string.
            Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            body = in.hasNext() ? in.next() : "";
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            // answer must be set before a request arrives; a null here fails inside the handler.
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

    private static InputStream json(String text) throws Exception {
        return new ByteArrayInputStream(text.getBytes("UTF-8"));
    }

    @Test
    public void anActionRunAgainSendsOnlyTheParamsOfTheLaterCall() throws Exception {
        status = 200;
        answer = "{}";
        TestAction action = new TestAction(base);
        action.execute(RuntimeEnvironment.getApplication(), new ServiceParam("page", 2));
        assertEquals("page=2", query);
        action.execute(RuntimeEnvironment.getApplication(), new ServiceParam("query", "pizza"));
        // Only the later call's param appears, so params from the first run are not carried over.
        assertEquals("query=pizza", query);
    }

    @Test
    public void cardDataAndTokensGoInTheBodyAndTheLoginHeaderIsOneLine() throws Exception {
        status = 200;
        answer = "{}";
        // The actions read the server root, so base is stored without its /api/v1/ suffix.
        SessionStore.savePreferenceValue(RuntimeEnvironment.getApplication(), SessionStore.SERVER_URL, base.replace("/api/v1/", ""));
        new UpdateCartAction(RuntimeEnvironment.getApplication(), "7", ApiParam.makeParam("oauth_token", "t0k3n"))
                .execute(RuntimeEnvironment.getApplication(), ApiParam.makeParam(ApiParam.Key.creditCardNumber, "4111111111111111"));
        // There is no query string at all, so the token and the card number must both travel in
        // the body.
        assertNull(query);
        assertTrue(body, body.contains("t0k3n") && body.contains("4111111111111111"));
        new LoginAction(RuntimeEnvironment.getApplication(), "someone.with.a.long.name@example-company.com", "a long pass phrase of words")
                .execute(RuntimeEnvironment.getApplication());
        // Compared exactly, so any line break inside the encoded credentials fails the test.
        assertEquals("Basic c29tZW9uZS53aXRoLmEubG9uZy5uYW1lQGV4YW1wbGUtY29tcGFueS5jb206YSBsb25nIHBhc3MgcGhyYXNlIG9mIHdvcmRz", authorization);
    }

    @Test
    public void eachParserConstructorParsesAndTheJsonHooksApply() throws Exception {
        Charset utf8 = Charset.forName("UTF-8");
        assertEquals("hi", new JacksonParser<Answer>(Answer.class).parse(json("{\"message\":\"hi\"}"), utf8).message);
        // Its exclusion strategy drops message, and onFixData unwraps a callback before parsing.
        JsonParser<Answer> parser = new JsonParser<Answer>(Answer.class, null, new ExclusionStrategy() {
            public boolean shouldSkipField(FieldAttributes f) {
                return f.getName().equals("message");
            }

            public boolean shouldSkipClass(Class<?> c) {
                return false;
            }
        }) {
            public String onFixData(String text) {
                // callback({"code":201}) becomes {"code":201}: the text after the first ( up to
                // the last ).
                return text.substring(text.indexOf('(') + 1, text.lastIndexOf(')'));
            }
        };
        Answer answer = parser.parse(json("callback({\"code\":201,\"message\":\"hi\"})"), utf8);
        assertEquals(201, answer.code);
        // Null even though the JSON has a message, because the strategy skipped that field.
        assertNull(answer.message);
    }

    @Test
    public void aFailedImagePostDoesNotKeepTheEarlierStatus() throws Exception {
        status = 200;
        answer = "{}";
        PostImageAction post = new PostImageAction();
        post.setParams("rating", "5");
        post.setUrl(base + "menu_items/70/note");
        post.postCommentByHttpURLConnection();
        assertEquals(200, post.getStatusCode());
        // Port 1 on loopback, where no server is expected, so the connection fails and the status
        // code must fall back to 0 instead of keeping 200.
        post.setUrl("http://127.0.0.1:1/menu_items/70/note");
        post.postCommentByHttpURLConnection();
        assertEquals(0, post.getStatusCode());
    }

    @Test
    public void aNon200AnswerBecomesAnErrorWithTheServersMessage() throws Exception {
        // Sent with the default 403 status; the exception must carry that code and the server's
        // error.message.
        answer = "{\"code\":403,\"error\":{\"message\":\"bad client credentials\"}}";
        try {
            new TestAction(base).execute(RuntimeEnvironment.getApplication());
            fail();
        } catch (HttpResponseException e) {
            assertEquals(403, e.getStatusCode());
            assertTrue(e.getMessage(), e.getMessage().contains("bad client credentials"));
        }
        // An unparsable body under the same 403 is expected to surface as status 401.
        answer = "not json";
        try {
            new TestAction(base).execute(RuntimeEnvironment.getApplication());
            fail();
        } catch (HttpResponseException e) {
            assertEquals(401, e.getStatusCode());
        }
    }
}
