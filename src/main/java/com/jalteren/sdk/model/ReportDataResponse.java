package com.jalteren.sdk.model;

/**
 * The response object for the <em>ReportData</em> request.
 */
public class ReportDataResponse extends JsonRestEntityBase<ReportDataResult> {
}
