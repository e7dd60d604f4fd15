// Stand-in for the Zentatec map engine's SKMetaDataListener (engine API not served): the end of a metadata
// download, with EMPTY, the listener that ignores it.
package com.zentatec.ngx.versioning.listeners;

public interface SKMetaDataListener {

    void onMetaDataDownloadFinished(int errorCode);

    class EMPTY implements SKMetaDataListener {

        @Override
        public void onMetaDataDownloadFinished(int errorCode) {
        }
    }
}
