/*
 * Holds a list of Integer results and an update holder carrying VcsInstance and VcsSite lists,
 * plus the inherited message, code and error.
 */
package com.pelleza.android.services.responses;

import com.alteria.restapi.core.Result;
import com.pelleza.android.model.VcsInstance;
import com.pelleza.android.model.VcsSite;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VcsInstanceResponse extends ApiResponse implements Result,  Serializable {
	private static final long serialVersionUID = 4759547348683301316L;
	public VcsUpdated updated;
	public List<Integer> results = new ArrayList<Integer>();

	public class VcsUpdated implements Serializable {
		private static final long serialVersionUID = -1231749720987790537L;
		/**
		 * Both lists start empty, but updated itself stays null until assigned, so check it before
		 * reading them.
		 */
		public ArrayList<VcsInstance> vcsInstances = new ArrayList<VcsInstance>();
		public ArrayList<VcsSite> vcsSites = new ArrayList<VcsSite>();
	}
}
