package com.jalteren.sdk;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.model.ReportDataResponse;
import com.jalteren.sdk.transport.IJalterenRequest;
import com.jalteren.sdk.transport.RequestFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends analytics data sets to the gateway's ReportData action.
 */
public class AnalyticsManager {

    public final RequestFactory requestFactory;

    public AnalyticsManager(RequestFactory requestFactory) {
        this.requestFactory = requestFactory;
    }

    public ICancellable reportData(final ReportDataOptions options, final IReportDataListener listener) {
        if (options == null) {
            throw JalterenException.getOptionsRequiredException();
        }
        if (listener == null) {
            throw JalterenException.getCallbackRequiredException();
        }
        IJalterenRequest request = requestFactory.reportData(options.toReportData(),
                new Response.Listener<ReportDataResponse>() {
                    @Override
                    public void onResponse(ReportDataResponse response) {
                        listener.onResult(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(new Error(error));
                    }
                });
        request.execute();
        return request;
    }

    public interface IReportDataListener extends IDataResponseListener<ReportDataResponse> {
    }

    /**
     * A data set: its source, version and type, the entries (maps) and the parameters added to
     * every entry.
     */
    public static final class ReportDataOptions {
        public final String source;
        public final String version;
        public final String type;
        public final Map<String, Object> customParameters = new LinkedHashMap<String, Object>();
        public List<Map<String, Object>> entries;

        public ReportDataOptions(String source, String version, String type) {
            this.source = source;
            this.version = version;
            this.type = type;
        }

        public ReportDataOptions setCustomParameters(List<Map<String, Object>> entries) {
            this.entries = entries;
            return this;
        }

        public ReportDataOptions addCustomParameter(String name, Object value) {
            customParameters.put(name, value);
            return this;
        }

        /** Each entry (or one empty entry) with source, version, type and the custom parameters. */
        public List<Map<String, Object>> toReportData() {
            List<Map<String, Object>> report = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> items = entries;
            if (items == null || items.isEmpty()) {
                items = new ArrayList<Map<String, Object>>();
                items.add(new HashMap<String, Object>());
            }
            for (Map<String, Object> item : items) {
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                map.put("source", source);
                map.put("version", version);
                map.put("type", type);
                map.putAll(customParameters);
                map.putAll(item);
                report.add(map);
            }
            return report;
        }
    }
}
