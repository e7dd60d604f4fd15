/*
 * Wraps the SDK incidents manager and keeps a per-incident local state in a cache, so the user's
 * own reports, reviews and deletions show up before the server reflects them. Report, review and
 * delete calls go to the parent, and their completion writes the new state through
 * saveLocalIncident and posts an IncidentStateChange through broadcastChange. Box queries pass the
 * server list through mixInLocalIncidents, which filters it by cached state and appends reports
 * still pending. Signing out clears the whole cache.
 */
package app.incidents;

import android.text.format.DateUtils;

import com.jalteren.android.app.incidents.LocalIncident;
import com.jalteren.sdk.Error;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.IncidentsManager;
import com.jalteren.sdk.JalterenException;
import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.cache.expiration.AbsoluteTimeExpirationPolicy;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.XDIncident;
import com.jalteren.sdk.ui.util.CompatUtils;

import app.account.SignOutEvent;
import app.model.Listener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalIncidentsManager extends IncidentsManager {

	public static final Logger LOG = LoggerFactory.getLogger(LocalIncidentsManager.class);
	public final ICacheManager cache;
	public final Listener eventBus;

	public LocalIncidentsManager(Listener eventBus, final ICacheManager cache) {
		this.cache = cache;
		this.eventBus = eventBus;
		eventBus.register(this);
	}

	@Override
	public ICancellable deleteIncident(final IncidentDeleteOptions options, final IIncidentDeleteListener listener) {
		LOG.trace("Proxy delete incident.");
		// The wrapped listener stores the local delete state before telling the caller, on success
		// and on error alike.
		return super.deleteIncident(options, new IIncidentDeleteListener() {
			@Override
			public void onResult(Boolean result) {
				applyDelete(options);
				listener.onResult(result);
			}

			@Override
			public void onError(Error error) {
				applyDelete(options);
				listener.onError(error);
			}
		});
	}

	@Override
	public ICancellable getXDIncidentsInBox(XDIncidentOptionsInBox options, final IXDIncidentResponseListener listener) throws JalterenException {
		LOG.trace("Proxy get incidents in box.");
		// Server results are merged with cached local state before the caller gets them; errors
		// pass through unchanged.
		return super.getXDIncidentsInBox(options, new IXDIncidentResponseListener() {
			@Override
			public void onResult(List<XDIncident> result) {
				mixInLocalIncidents(result, listener);
			}

			@Override
			public void onError(Error error) {
				listener.onError(error);
			}
		});
	}

	@Override
	public ICancellable getXDIncidentsInRadius(XDIncidentOptionsInRadius options, final IXDIncidentResponseListener listener) throws JalterenException {
		LOG.trace("Proxy get incidents in radius.");
		return super.getIncidentsInRadius(new IncidentRadiusOptions(options.getCenter(), options.getRadius()), new IIncidentsResponseListener() {

			@Override
			public void onResult(List<Incident> result) {
			}

			@Override
			public void onError(Error error) {
				listener.onError(error);
			}
		});
	}

	/**
	 * Sends a review with confirmed false; on completion, success or error, the incident is stored
	 * locally as Cleared, while confirmIncident below stores Confirmed.
	 */
	public ICancellable rejectIncident(Incident incident, IIncidentReviewListener listener) {
		IncidentReviewOptions options = new IncidentReviewOptions(incident.getId(), incident.getVersion());
		options.setConfirmed(false);
		return submitReview(options, listener, incident);
	}

	public ICancellable confirmIncident(Incident incident, IIncidentReviewListener listener) {
		IncidentReviewOptions options = new IncidentReviewOptions(incident.getId(), incident.getVersion());
		options.setConfirmed(true);
		return submitReview(options, listener, incident);
	}

	public ICancellable removeIncident(Incident incident, IIncidentDeleteListener listener) {
		return deleteIncident(new IncidentDeleteOptions(incident.getId(), incident.getVersion()), listener);
	}

	/**
	 * Linear scan that returns the first incident with a matching id, or null when none matches or
	 * the collection is empty.
	 */
	public static Incident findIncidentById(Collection<? extends Incident> incidents, long id) {
		Iterator<?> iterator = incidents.iterator();
		while (iterator.hasNext()) {
			Incident l = (Incident) iterator.next();
			if (l.getId() == id) {
				return l;
			}
		}
		return null;
	}

	public final void removeLocalIncidents(List<XDIncident> list) {
		LOG.trace("Removing local incidents - count: {}", list.size());
		for (XDIncident item : list) {
			cache.remove(incidentKey(item.getId()));
		}
	}

	/**
	 * Cache key for an incident, for example id 42 gives incident_42; every read and write of
	 * local state uses this key.
	 */
	public static String incidentKey(long id) {
		return String.format("incident_%d", id);
	}

	/**
	 * Scans every LocalIncident in the cache and keeps those still Pending, that is, reports not
	 * yet seen in a server result.
	 */
	public final List<LocalIncident> getPendingIncidents() {
		List<LocalIncident> result = new ArrayList<>();
		for (LocalIncident localIncident : cache.getAll(LocalIncident.class)) {
			if (localIncident.getStatus2() == LocalIncidentState.Pending) {
				result.add(localIncident);
			}
		}
		return result;
	}

	/**
	 * A non-null end time is returned as is, in epoch milliseconds; with no end time the result is
	 * now plus DAY_IN_MILLIS, 86,400,000 ms.
	 */
	public static long getExpirationMillis(Date endtime) {

		long result;
		if (endtime != null) {
			try {
				return endtime.getTime();
			} catch (Exception e) {
				result = System.currentTimeMillis();
			}

		} else {
			result = System.currentTimeMillis();
		}
		// one day from now.
		return result + DateUtils.DAY_IN_MILLIS;
	}

	@Subscribe
	public void onUserSignOut(SignOutEvent event) {
		// Clears every cached entry, so local incident state does not carry over to the next
		// signed-in user.
		cache.clear();
	}

	public final void mixInLocalIncidents(List<XDIncident> result, IXDIncidentResponseListener listener) {
		LOG.trace("Mixing in the result with local incidents.");

		if (result == null) {
			LOG.trace("Result is null, don't do anything.");
			listener.onResult(null);
			return;
		}

		try {
			List<XDIncident> mixin = new ArrayList<>();
			List<XDIncident> remove = new ArrayList<>();
			for (XDIncident incident : result) {
				LocalIncident localDated = (LocalIncident) cache.get(incidentKey(incident.getId()));
				// Update status based on current local status.
				LocalIncidentState status = LocalIncidentState.Default;
				if (localDated != null) {
					status = localDated.getStatus2();
					switch (status) {
						// A pending report that the server now returns is saved as Reported, so
						// getPendingIncidents below no longer finds it and it is not added a
						// second time.
						case Pending:
							// set reported action, as we had pending action and now we got the same response.
							LOG.trace("Found pending incident that was confirmed.");
							saveLocalIncident(incident, LocalIncidentState.Reported);
							break;
						// Incidents awaiting deletion are left out of the result and collected so
						// their cache entries can be removed after the listener is called.
						case DeletePending:
							// local incident , but incident is deleted
							remove.add(incident);
							continue;
						case Deleted:
							// don't add it again.
							continue;
					}
				}
				// Only ACTIVE server incidents are passed on, each wrapped with the local status
				// found above; Default, Reported, Confirmed and Cleared all reach this check.
				if (incident.getStatus() == XDIncident.Status.ACTIVE) {
					mixin.add(new LocalIncident(status, incident));
					FirebaseCrashlytics.getInstance().log("MixInWithLocalIncidents for - " + localDated);
				}
			}
			// add locally pending incidents.
			for (LocalIncident l : getPendingIncidents()) {
				LOG.debug("Adding pending incident: {}", l);
				mixin.add(l);
			}

			listener.onResult(mixin);
			// drop local entries of incidents pending deletion.
			if (!remove.isEmpty()) {
				// After removal these ids have no cached state, so a later query treats them as
				// Default and includes them if the server still lists them as ACTIVE.
				removeLocalIncidents(remove);
			}
		} catch (Exception e) {
			// If anything before the listener call throws, the exception is only logged and the
			// listener gets no result.
			LOG.error("{}", e);
		}

	}

	public static Logger getLogger() {
		return LOG;
	}

	/**
	 * Wraps the post in a Runnable handed to CompatUtils.postOnUI, so subscribers get the
	 * IncidentStateChange when that Runnable runs, not during this call.
	 */
	public final void broadcastChange(final Incident incident, final LocalIncidentState state) {

		CompatUtils.postOnUI(new Runnable() {
			@Override
			public void run() {
				getLogger().trace("Notifying about changes for incident '{}' with state: '{}'", incident.getId(), state);
				getEventBus(LocalIncidentsManager.this).post((new IncidentStateChange(incident, state)));
			}
		});
	}

	public static Listener getEventBus(LocalIncidentsManager incidentsManager) {
		return incidentsManager.eventBus;
	}

	@Override
	public ICancellable reportIncident(final IncidentReportOptions options, final IIncidentReportListener listener) {
		LOG.trace("Proxy report incident.");
		return super.reportIncident(options, new IIncidentReportListener() {
			@Override
			public void onResult(Incident result) {
				// pending state
				LocalIncidentState state = LocalIncidentState.Pending;
				// Create local incident instance
				LocalIncident localIncident = new LocalIncident(state, System.currentTimeMillis(), result);
				FirebaseCrashlytics.getInstance().log("ReportIncident for - " + localIncident);
				// Save state.
				localIncident.setStatus(state);
				localIncident.setTimestamp(System.currentTimeMillis());
				getLogger().trace("Local reported incident: {}", localIncident);
				saveLocalIncident(localIncident, state);
				// Send a state change event.
				broadcastChange(localIncident, state);
				// return object to client.
				listener.onResult(localIncident);
			}

			@Override
			public void onError(Error error) {
				listener.onError(error);
			}
		});
	}

	public ICancellable submitReview(final IncidentReviewOptions options, final IIncidentReviewListener listener, final Incident incident) {
		LOG.trace("Proxy review incident.");
		// As with delete, the review state is stored and broadcast on both success and error,
		// before the caller's listener runs.
		return super.reviewIncident(options, new IIncidentReviewListener() {
			@Override
			public void onResult(Boolean result) {
				applyReview(options, incident);
				listener.onResult(result);
			}

			@Override
			public void onError(Error error) {
				applyReview(options, incident);
				listener.onError(error);
			}
		});
	}

	public final void applyDelete(IncidentDeleteOptions options) {
		// Only incidents already in the cache become DeletePending; an incident with no local
		// entry gets no local change and no event.
		LocalIncident incident = (LocalIncident) cache.get(incidentKey(options.getId()));
		if (incident == null) {
			return;
		}
		LocalIncidentState state = LocalIncidentState.DeletePending;
		incident.setStatus(state);
		saveLocalIncident(incident, state);
		broadcastChange(incident, state);
	}

	public final void applyReview(IncidentReviewOptions options, Incident incident) {
		LocalIncidentState state = options.getConfirmed() ? LocalIncidentState.Confirmed : LocalIncidentState.Cleared;
		saveLocalIncident(incident, state);
		broadcastChange(incident, state);
	}

	public final void saveLocalIncident(Incident incident, LocalIncidentState state) {
		LOG.trace("Saving local incident with id '{}' and state '{}'", incident.getId(), state);
		String key = incidentKey(incident.getId());
		// An existing entry keeps its first saved timestamp across state changes; a new key takes
		// the current time.
		long created = !cache.contains(key)
				// that timestamp would be an approximate.
				? System.currentTimeMillis()
				// restore original timestamp.
				: ((LocalIncident) cache.get(key)).getTimestamp();
		LocalIncident localIncident = new LocalIncident(state, created, incident);
		FirebaseCrashlytics.getInstance().log("SaveLocalIncident for - " + localIncident);
		// The entry's absolute expiry comes from getExpirationMillis: the incident's end time, or
		// one day after saving when it has none.
		Date expiration = new Date(getExpirationMillis(incident.getEndTime()));
		AbsoluteTimeExpirationPolicy expirationPolicy = new AbsoluteTimeExpirationPolicy(expiration);
		cache.add(key, localIncident, expirationPolicy);
	}
}
