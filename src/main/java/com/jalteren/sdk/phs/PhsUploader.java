package com.jalteren.sdk.phs;

import android.text.TextUtils;

import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.model.response.PhsResponse;
import com.jalteren.sdk.transport.RequestFactory;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class PhsUploader implements PhsUploadTarget {
	public final PhsController controller;
	public Configuration configuration;
	public final RequestFactory transport;
	public Response.Listener<PhsResponse> responseListener;
	public Response.ErrorListener errorListener;
	
	/**
	 * The default listeners ignore both responses and errors.
	 */
	public PhsUploader(final PhsController phsController) {
		this(new RequestFactory(), phsController, JalterenCore.getConfiguration(), new Response.Listener<PhsResponse>(){
			@Override
			public void onResponse(final PhsResponse response) {
				// response is ignored
			}					
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(final VolleyError e) {
				// errors are ignored
			}
		});
	}
	
	
	public PhsUploader(RequestFactory transport, PhsController controller,
			Configuration configuration, Response.Listener<PhsResponse> responseListener, Response.ErrorListener errorListener) {
		this.transport = transport;
		this.controller = controller;
		this.configuration = configuration;
		this.responseListener = responseListener;
		this.errorListener = errorListener;
	}


	@Override
	public void upload(String vehicleId){
		// Draining removes the samples from the queue before the request is sent, so a failed
		// request does not put them back.
		String str = controller.drainQueryString();
		// An empty queue sends no request.
		if (TextUtils.isEmpty(str)) {
			return;
		}	
		// The configured vehicle id and the passed-in id are both sent.
		transport.reportWrongTrafficColor(
					configuration.getVehicleId(),
					vehicleId,
					str,
					responseListener,
					errorListener).execute();
	}
}
