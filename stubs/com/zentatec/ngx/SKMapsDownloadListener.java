// Stand-in for the Zentatec map engine's SKMapsDownloadListener (engine API not served); SKMapsCore calls it from
// its native download callback.
package com.zentatec.ngx;

public interface SKMapsDownloadListener {

    void onDownloading();

    void onDownloadFailed();

    void onDownloadFinished();
}
