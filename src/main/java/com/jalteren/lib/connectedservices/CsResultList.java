/*
 * List of (result, status) pairs an operation collects; CsOperation reads only the first pair.
 */
package com.jalteren.lib.connectedservices;

import android.util.Pair;

import java.util.ArrayList;

@SuppressWarnings({"serial"})
public class CsResultList<Result> extends ArrayList<Pair<Result, CsStatus>> {
	private static final long serialVersionUID = 1L;
}
