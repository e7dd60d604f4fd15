package com.jalteren.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.google.android.maps.GeoPoint;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.json.JSONAbstractBaseOperation;
import com.jalteren.lib.route.PointDescription;
import com.jalteren.lib.route.custom.CreateUpdateCustomRouteOperation;
import com.jalteren.lib.route.custom.CustomRoute;
import com.jalteren.lib.route.custom.CustomRouteManager;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A custom route is computed, saved on the server, listed by a sync, renamed and deleted (CustomRouteManager, as the editor does). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClassicStubApp.class, shadows = PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
public class ClassicCustomRoutesTest {
    @Test
    public void aCustomRouteIsCreatedListedChangedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);
        Classic.startFromSplash(app, 30000);
        CustomRouteManager manager = CustomRouteManager.getInstance();

        PointDescription home = new PointDescription("Home", new GeoPoint(47606200, -122332100), 1, "Seattle");
        PointDescription work = new PointDescription("Work", new GeoPoint(47610100, -122201500), 2, "Bellevue");
        // Saved without a name (a slip), the route gets its default name.
        CustomRoute route = new CustomRoute(home, work, "");
        assertEquals("saved", save(manager, route));
        assertNotNull("the server gave the route its id", route.getCRID());
        assertTrue("the route was computed", route.getRouteID() > 0);

        // A new sync lists the server's routes.
        assertEquals("synced", sync(manager));
        CustomRoute listed = manager.getCustomRouteCollection().get(route.getCRID());
        assertEquals(route.getDefaultName(), listed.getName());
        assertFalse(listed.getName().isEmpty());
        assertEquals(47.6101, listed.getEndPoint().getPos().getLatitudeE6() / 1e6, 1e-4);

        // Renamed: the same route id on the server holds the new name.
        CustomRoute changed = new CustomRoute(listed);
        changed.setName("Commute over I-90");
        assertEquals("saved", save(manager, changed));
        assertEquals("synced", sync(manager));
        assertEquals(1, manager.getCustomRouteCollection().values().stream().filter(r -> r.getCRID().equals(route.getCRID())).count());
        assertEquals("Commute over I-90", manager.getCustomRouteCollection().get(route.getCRID()).getName());

        // Renamed again and deleted at once, as in the editor: removed on the server, a sync does not bring it back.
        CustomRoute renamed = new CustomRoute(manager.getCustomRouteCollection().get(route.getCRID()));
        renamed.setName("Commute");
        assertEquals("saved", save(manager, renamed));
        assertEquals("deleted", delete(manager, manager.getCustomRouteCollection().get(route.getCRID())));
        assertEquals("synced", sync(manager));
        assertFalse(manager.getCustomRouteCollection().containsKey(route.getCRID()));
    }

    /** A sync started from a sync's answer (as syncWithServer invites) answers too. */
    @Test
    public void aSyncStartedFromASyncsAnswerAnswers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);
        Classic.startFromSplash(app, 30000);
        CustomRouteManager manager = CustomRouteManager.getInstance();
        AtomicReference<String> inner = new AtomicReference<>();
        manager.syncWithServer(new CustomRouteManager.IOnResultListener() {
            @Override
            public void onComplete() {
                manager.syncWithServer(listener(inner, "synced"));
            }

            @Override
            public void onError(CsEvent event) {
                inner.set("first sync: error " + event.EventStatus);
            }
        });
        assertTrue("the second sync answers", Classic.await(20000, () -> inner.get() != null));
        assertEquals("synced", inner.get());
    }

    /** Two routes' requests built before either is sent: each operation posts its own route. */
    @Test
    public void twoRoutesBuiltBeforeEitherIsSentAreEachCreated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);
        Classic.startFromSplash(app, 30000);
        PointDescription home = new PointDescription("Home", new GeoPoint(47606200, -122332100), 1, "Seattle");
        PointDescription work = new PointDescription("Work", new GeoPoint(47610100, -122201500), 2, "Bellevue");
        CreateUpdateCustomRouteOperation toWork = new CreateUpdateCustomRouteOperation();
        CreateUpdateCustomRouteOperation toHome = new CreateUpdateCustomRouteOperation();
        android.net.Uri toWorkRequest = toWork.buildRequest(new CustomRoute(home, work, "To work"), true);
        android.net.Uri toHomeRequest = toHome.buildRequest(new CustomRoute(work, home, "To home"), true);
        AtomicReference<CsEvent> toWorkSaved = send(toWork, toWorkRequest), toHomeSaved = send(toHome, toHomeRequest);
        assertTrue("both are answered", Classic.await(20000, () -> toWorkSaved.get() != null && toHomeSaved.get() != null));
        assertEquals("To work", ((CustomRoute) toWorkSaved.get().obj).getName());
        assertEquals("To home", ((CustomRoute) toHomeSaved.get().obj).getName());
    }

    private static AtomicReference<CsEvent> send(CreateUpdateCustomRouteOperation operation, android.net.Uri request) {
        AtomicReference<CsEvent> answer = new AtomicReference<>();
        operation.setHandler(new CsEvent.EventHandler() {
            @Override
            public void onCsEvent(CsEvent event) {
                answer.set(event);
            }
        });
        operation.setRequestType(JSONAbstractBaseOperation.RequestType.Post);
        operation.execute(request);
        return answer;
    }

    private static String save(CustomRouteManager manager, CustomRoute route) {
        AtomicReference<String> result = new AtomicReference<>();
        manager.saveCustomRoute(route, listener(result, "saved"));
        assertTrue("saving answers", Classic.await(20000, () -> result.get() != null));
        return result.get();
    }

    private static String sync(CustomRouteManager manager) {
        AtomicReference<String> result = new AtomicReference<>();
        manager.syncWithServer(listener(result, "synced"));
        assertTrue("the sync answers", Classic.await(20000, () -> result.get() != null));
        return result.get();
    }

    private static String delete(CustomRouteManager manager, CustomRoute route) {
        AtomicReference<String> result = new AtomicReference<>();
        manager.deleteCustomRoute(route, listener(result, "deleted"));
        assertTrue("deleting answers", Classic.await(20000, () -> result.get() != null));
        return result.get();
    }

    private static CustomRouteManager.IOnResultListener listener(AtomicReference<String> result, String done) {
        return new CustomRouteManager.IOnResultListener() {
            @Override
            public void onComplete() {
                result.set(done);
            }

            @Override
            public void onError(CsEvent event) {
                result.set("error " + event.EventStatus);
            }
        };
    }
}
