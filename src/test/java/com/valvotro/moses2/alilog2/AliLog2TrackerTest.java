/*
 * Tests the second tracker's putLog path, from choosing a policy to a posted, masked and signed
 * log, together with the rules it relies on: how policies are matched, a ComponentProvider given
 * at start, how categories are formed, and the content length cap. setUp resets the singletons,
 * and startMoses starts Moses2 and then adds an interceptor that records every event into seen
 * before passing it on, so tests can read the category each event was given. config() wraps a
 * topics JSON fragment in a fixed region, project and store, then parses it into an AliLog2Config.
 */
package com.valvotro.moses2.alilog2;

import static com.valvotro.moses2.alilog.AliLogTestSupport.await;
import static com.valvotro.moses2.alilog.AliLogTestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.valvotro.moses2.ComponentProvider;
import com.valvotro.moses2.MosesContext;
import com.valvotro.moses2.alilog.AliLogTestSupport;
import com.valvotro.moses2.alilog2.conf.AliLog2Config;
import com.valvotro.moses2.alilog2.event.AliLog2Event;
import com.valvotro.moses2.alilog2.event.AliLog2EventCreator;
import com.valvotro.moses2.event.Event;
import com.valvotro.moses2.reporter.EventReporter;
import com.valvotro.moses2.storage.EventStorage;
import com.valvotro.moses2.strategy.Strategy;
import com.valvotro.moses2.support.CoreTestSupport;
import com.valvotro.moses2.support.Moses2;
import com.valvotro.moses2.support.StartParams;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import la.kaike.future_school_flutter.moses.MosesInitializer;
import logservice.LogServiceStandIn;

/** AliLog2Tracker's log call (job b) and the rules it rests on: policy matching, an app-given ComponentProvider, categories, content cap. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AliLog2TrackerTest {

    private LogServiceStandIn standIn;
    /**
     * Events in the order the recording interceptor saw them.
     */
    private final List<Event> seen = new CopyOnWriteArrayList<>();

    @AfterClass
    public static void finish() throws Exception {
        AliLogTestSupport.finish();
    }

    @Before
    public void setUp() throws Exception {
        standIn = AliLogTestSupport.standIn();
        AliLogTestSupport.resetApp();
    }

    private MosesContext startMoses(ComponentProvider provider) throws Exception {
        Moses2.init(RuntimeEnvironment.getApplication(), new StartParams.Builder().appName("demo").componentProvider(provider).build());
        await(Moses2::isInitialized);
        MosesContext context = Moses2.getMosesContext();
        // The interceptor returns chain.proceed(event), so recording does not stop events from
        // reaching their strategies.
        context.addInterceptor((event, chain) -> {
            seen.add(event);
            return chain.proceed(event);
        });
        return context;
    }

    private static AliLog2Config config(String topics) throws Exception {
        // For example, config("\"own\": {...}") yields {"region": ..., "project": "app-log",
        // "store": "rules", "topics": {"own": {...}}}.
        String json = "{\"region\": \"" + AliLogTestSupport.REGION + "\", \"project\": \"app-log\", \"store\": \"rules\","
                + " \"topics\": {" + topics + "}}";
        return AliLog2Config.Companion.parse(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void putLogTakesTheMatchingPolicyAndPostsAMaskedSignedLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The granted permissions and line number give the environment a phone number, which the
        // posted log must carry masked.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13812345678");
        // Goes through the app's own initializer, so its settings and key pair are used rather
        // than this test's config().
        MosesInitializer.INSTANCE.init(app);
        // The initializer's own interceptor makes the count 1; the recorder is added after it, so
        // seen holds only events from this point on.
        await(() -> Moses2.isInitialized() && Moses2.getMosesContext().getInterceptors().size() == 1);
        Moses2.getMosesContext().addInterceptor((event, chain) -> {
            seen.add(event);
            return chain.proceed(event);
        });
        int from = standIn.received().size();
        // Insertion order is kept, so the serialized content reads code first, then msg, as the
        // assertion expects.
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("code", 500);
        content.put("msg", "decoder failed");

        AliLog2Tracker.putLog(4, "vod", "player", "error", content);

        await(() -> logs(from, "sub_module", "error").size() == 1);
        Map<String, String> log = logs(from, "sub_module", "error").get(0).contents;
        // The category is "alilog2:" + topic + ":" + report method.
        assertEquals("alilog2:vod:error", seen.get(0).getCategory());
        assertEquals("{\"code\":500,\"msg\":\"decoder failed\"}", log.get("content"));
        // The 11-digit number keeps its first 3 and last 4 digits, and the middle 4 become
        // asterisks.
        assertEquals("138****5678", log.get("phone"));
        assertEquals("4", log.get("level"));
        assertEquals("player", log.get("module"));
        assertEquals("android", log.get("client_type"));
        assertEquals("vod", logs(from, "sub_module", "error").get(0).topic);
        // Kept at all means the stand-in found Content-MD5 and the signature right for the code's key pair.
    }

    @Test
    public void policyIsTheMatchingFilterElseTheSingleDefault() throws Exception {
        MosesContext context = startMoses(null);
        // Topic t has two filtered policies and one without filters; noDefault has only a filtered
        // policy, and twoDefaults has two policies without filters.
        AliLog2Tracker.init(context, AliLogTestSupport.ACCESS_KEY, AliLogTestSupport.ACCESS_SECRET, config(
                "\"t\": {\"crash\": {\"filters\": [{\"module\": \"app\", \"subModule\": \"crash\"}]},"
                        + " \"player\": {\"filters\": [{\"module\": \"player\"}]}, \"rest\": {}},"
                        + " \"noDefault\": {\"only\": {\"filters\": [{\"module\": \"player\"}]}},"
                        + " \"twoDefaults\": {\"a\": {}, \"b\": {}}"));

        // "app"/"crash" matches the crash filter on both module and subModule; "player"/"anything"
        // matches player's module-only filter; "app"/"start" matches neither and falls to "rest",
        // the single policy without filters.
        AliLog2Tracker.putLog(1, "t", "app", "crash", "1");
        AliLog2Tracker.putLog(1, "t", "player", "anything", "2");
        AliLog2Tracker.putLog(1, "t", "app", "start", "3");
        await(() -> seen.size() == 3);
        assertEquals("alilog2:t:crash", seen.get(0).getCategory());
        assertEquals("alilog2:t:player", seen.get(1).getCategory());
        assertEquals("alilog2:t:rest", seen.get(2).getCategory());

        // Module "app" matches no filter of noDefault and there is no policy without filters; a
        // topic missing from the config fails with the same message, and twoDefaults fails because
        // it has two candidates.
        assertEquals("Can't find default policy for topic noDefault", assertThrows(IllegalStateException.class,
                () -> AliLog2Tracker.putLog(1, "noDefault", "app", null, "x")).getMessage());
        assertEquals("Can't find default policy for topic unknown", assertThrows(IllegalStateException.class,
                () -> AliLog2Tracker.putLog(1, "unknown", "app", null, "x")).getMessage());
        assertEquals("Find more than one default policy for topic twoDefaults", assertThrows(IllegalStateException.class,
                () -> AliLog2Tracker.putLog(1, "twoDefaults", "app", null, "x")).getMessage());
    }

    @Test
    public void componentProviderGivenAtStartSuppliesTheCategoryReporter() throws Exception {
        // Records which components were asked for, and in what order.
        List<String> asked = new CopyOnWriteArrayList<>();
        CoreTestSupport.Scripted reporter = new CoreTestSupport.Scripted();
        reporter.succeed = true;
        ComponentProvider provider = new ComponentProvider() {
            @Override public Strategy mayProvideStrategy(String category) { asked.add("strategy " + category); return null; }
            @Override public EventStorage mayProvideStorage(String category) { asked.add("storage " + category); return null; }
            @Override public EventReporter mayProvideReporter(String category) { asked.add("reporter " + category); return reporter; }
        };
        AliLog2Tracker.init(startMoses(provider), AliLogTestSupport.ACCESS_KEY, AliLogTestSupport.ACCESS_SECRET,
                config("\"own\": {\"all\": {\"interval\": 1000}}"));
        AliLog2Tracker.putLog(1, "own", "app", null, "first");
        AliLog2Tracker.putLog(1, "own", "app", null, "second");

        // Waits for two events in total, whether they come in one batch or in two.
        await(() -> reporter.batches.stream().mapToInt(List::size).sum() == 2);
        // Each component is asked for exactly once, in the order strategy, storage, reporter, even
        // though two logs were put.
        assertEquals(Arrays.asList("strategy alilog2:own:all", "storage alilog2:own:all", "reporter alilog2:own:all"), asked);
        List<String> contents = new ArrayList<>();
        reporter.batches.forEach(batch -> batch.forEach(event -> contents.add(((AliLog2Event) event).content)));
        // Both contents arrive in the order they were put.
        assertEquals(Arrays.asList("first", "second"), contents);
    }

    @Test
    public void categoryFollowsTopicAndReportMethod() {
        AliLog2Event event = new AliLog2Event();
        event.topic = "vod";
        event.reportMethod = "error";
        assertEquals("alilog2:vod:error", event.getCategory());
        event.reportMethod = "default";
        // A "default" report method takes its category from TopicCategoryMapper rather than from
        // the plain "alilog2:topic:method" form.
        assertEquals(TopicCategoryMapper.mapCategory("vod", "default"), event.getCategory());
    }

    @Test
    public void contentOver4000CharsIsCutToHeadAndTail() throws Exception {
        MosesContext context = startMoses(null);
        StringBuilder text = new StringBuilder();
        // 5000 characters cycling through a to z, so the head and tail of the text differ.
        for (int i = 0; i < 5000; i++) {
            text.append((char) ('a' + i % 26));
        }
        String raw = text.toString();

        // Exactly 4000 characters is not cut.
        String kept = AliLog2EventCreator.INSTANCE.createEvent(context, 1, "vod", "m", null, raw.substring(0, 4000)).content;
        String cut = AliLog2EventCreator.INSTANCE.createEvent(context, 1, "vod", "m", null, raw).content;

        assertEquals(raw.substring(0, 4000), kept);
        // At 5000 characters, the first 100, then " ... ", then the last 100 (from index 4900) are
        // wrapped in a JSON message.
        assertEquals("{\"msg\":\"content too long\",\"rawContent\":\"" + raw.substring(0, 100) + " ... "
                + raw.substring(4900) + "\"}", cut);
        // No phone permission is granted in this test, so the environment's number is empty and
        // events carry "".
        assertTrue(context.getEnvironment().getPhoneNumber().isEmpty());
        assertEquals("", AliLog2EventCreator.INSTANCE.createEvent(context, 1, "vod", "m", null, "x").phone);
    }
}
