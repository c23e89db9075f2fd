/*
 * Plain JUnit checks, without Robolectric, of small library pieces: task and settings providers, a
 * session factory, the user-agent component and the Kotlin version helper. Counted wraps a fixed
 * value as a javax.inject Provider and counts its get() calls. The counts show whether a provider
 * resolves its dependencies once per object, once overall, or never.
 */
package library;

import static org.junit.Assert.*;

import app.useragent.DeviceInfo;
import app.useragent.KotlinVersionHelper;
import app.useragent.ProductInfo;
import app.useragent.UserAgent;
import app.useragent.UserAgentProvider;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import db.SessionFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Provider;

import org.junit.Test;

import settings.SettingsProvider;
import settings.SimpleProvider;
import tasks.SimpleFactoryProvider;
import tasks.TaskFactory;
import tasks.TaskProvider;

public class LibraryPiecesTest {

    /** A provider that counts how often it is resolved. */
    private static class Counted<T> implements Provider<T> {
        final AtomicInteger gets = new AtomicInteger();
        private final T value;

        Counted(T value) {
            this.value = value;
        }

        @Override
        public T get() {
            // Counts before returning, so even a get whose value is later rejected is counted.
            gets.incrementAndGet();
            return value;
        }
    }

    @Test
    public void taskFactoryAndProvidersBuildFreshObjects() {
        // Creating a task from the static factory with empty repository and callback
        // implementations, then cancelling it, must not throw.
        TaskFactory.FACTORY.create(new data.Repository() { }, "sync", new tasks.TaskCallback() { }).cancel();

        Counted<data.Client> client = new Counted<>(null);
        Counted<tasks.TaskClient> taskClient = new Counted<>(SimpleFactoryProvider.getInstance().get());
        // Each tasks.get() builds a new object and resolves the task client once, giving 2 after
        // two gets. The data client provider is never asked.
        TaskProvider tasks = TaskProvider.create(taskClient, client);
        assertNotSame(tasks.get(), tasks.get());
        assertEquals(2, taskClient.gets.get());
        assertEquals(0, client.gets.get());
        assertNotSame(SimpleFactoryProvider.getInstance().get(), SimpleFactoryProvider.getInstance().get());
    }

    @Test(expected = NullPointerException.class)
    public void settingsNeedAFlag() {
        Counted<Boolean> flag = new Counted<>(true);
        Counted<data.Preferences> prefs = new Counted<>(null);
        // Two gets give two distinct settings objects and two preference lookups. The last create
        // uses a flag provider yielding null, and resolving it must throw the NullPointerException
        // this test expects.
        SettingsProvider settings = SettingsProvider.create(SimpleProvider.getInstance(), flag, prefs);
        assertNotSame(settings.get(), settings.get());
        assertNotSame(SimpleProvider.getInstance().get(), SimpleProvider.getInstance().get());
        assertEquals(2, prefs.gets.get());
        SettingsProvider.create(SimpleProvider.getInstance(), new Counted<>(null), prefs).get();
    }

    @Test
    public void sessionFactoryResolvesItsFourProviders() {
        Counted<data.Repository> repository = new Counted<>(null);
        Counted<logging.Logger> logger = new Counted<>(null);
        // One get resolves the repository and logger providers exactly once each; null values are
        // accepted.
        assertNotNull(SessionFactory.create(repository, new Counted<>(null), new Counted<>(null), logger).get());
        assertEquals(1, repository.gets.get());
        assertEquals(1, logger.gets.get());
    }

    @Test
    public void userAgentJoinsProductAndDevicePairs() {
        // Builds a Firebase component runtime with a direct executor, no registrars, one
        // ProductInfo added to the set, and the user-agent provider. With only that entry, the
        // agent is "app/1.0".
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.intoSet(new ProductInfo("app", "1.0"), ProductInfo.class), UserAgentProvider.provider());
        UserAgent agent = runtime.get(UserAgent.class);
        assertEquals("app/1.0", agent.getUserAgent());
        // Entries in the DeviceInfo singleton are appended after the product entries in insertion
        // order, separated by spaces. The finally block removes them because the singleton
        // outlives this test.
        Set<ProductInfo> device = new LinkedHashSet<>(Arrays.asList(new ProductInfo("sdk", "2"), new ProductInfo("android", "35")));
        DeviceInfo.getInstance().getProductInfos().addAll(device);
        try {
            assertEquals("app/1.0 sdk/2 android/35", agent.getUserAgent());
        } finally {
            DeviceInfo.getInstance().getProductInfos().removeAll(device);
        }
    }

    @Test
    public void kotlinVersionIsTheStdlibs() {
        // The helper must report the current version string of the Kotlin stdlib.
        assertEquals(kotlin.KotlinVersion.CURRENT.toString(), KotlinVersionHelper.getKotlinVersion());
    }
}
