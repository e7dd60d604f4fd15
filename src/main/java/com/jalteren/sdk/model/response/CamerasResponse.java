package com.jalteren.sdk.model.response;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.model.Camera;
import com.jalteren.sdk.model.XmlJsonEntityBase;
import com.jalteren.sdk.model.XmlRestError;

import java.util.ArrayList;
import java.util.List;

public class CamerasResponse extends XmlJsonEntityBase<CamerasResponse.CamerasXML> {
	
	public class CamerasXML extends XmlRestError {
		@SerializedName("Cameras")
		public CameraXML cameraXML;
	
		public CameraXML getCameraXML(){
			return cameraXML;
		}		
	}
	
	public class CameraXML {
		@SerializedName("Camera")
		public List<Camera> cameraList;

		public List<com.jalteren.sdk.model.Camera> getCameraList() {
			return cameraList;
		}

		public void setCameraList(List<com.jalteren.sdk.model.Camera> cameraList) {
			this.cameraList = cameraList;
		}		
	}		
	
	/**
	 * Expects the result and its Cameras element to be present; only a missing camera list is
	 * replaced.
	 */
	public List<Camera> getResults() {
		// The replacement empty list is stored on the existing Cameras element, so later calls return
		// that same list.
		if (super.getResult().getCameraXML().getCameraList()==null) {
			super.getResult().getCameraXML().setCameraList(new ArrayList<Camera>());
		}
		return super.getResult().getCameraXML().getCameraList();
	}

}
