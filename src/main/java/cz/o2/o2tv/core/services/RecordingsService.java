/*
 * Background job service that adds or removes a server-side PVR recording for one EPG program and
 * mirrors the resulting PVR program id into the local program table, or clears those ids locally
 * for all programs. onHandleWork copies the epg_id and pvr_program_id extras into instance fields,
 * with -1 meaning absent, and dispatches by action. Each action method checks the fields it needs,
 * throwing IllegalStateException, then hands a small action object to the base runner. Success
 * broadcasts first tell the user session store that the portfolio was refreshed.
 */
package cz.o2.o2tv.core.services;

import android.content.Context;
import android.content.Intent;

import androidx.core.os.BundleKt;

import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.models.unity.Program;
import cz.o2.o2tv.core.rest.nangu.requests.AddRecordingRequest;
import cz.o2.o2tv.core.rest.nangu.requests.RemoveRecordingRequest;
import cz.o2.o2tv.core.rest.nangu.responses.PvrProgramIdResponse;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Iterator;
import java.util.List;

import retrofit2.Response;

public final class RecordingsService extends BaseIntentService {
	private static int requestCode = 1846;
	public static final RecordingsServiceCompanion Companion = new RecordingsServiceCompanion(null);
	private static final List<String> actions;
	private static final Class<RecordingsService> serviceClass = RecordingsService.class;
	/**
	 * Per-intent state read by the action classes; -1 marks an absent extra, and it is reset from
	 * each new intent.
	 */
	private long epgId = -1L;
	private int pvrProgramId = -1;

	/**
	 * Needs only epgId. Asks the server to record the program and stores the returned PVR id on
	 * the local program.
	 */
	private final void addRecording() {
		final class AddRecordingAction extends Lambda<Unit> implements Function0<Unit> {
			AddRecordingAction() {
				super(0);
			}

			@Override
			public Unit invoke() {
				execute();
				return Unit.INSTANCE;
			}

			public final void execute() {
				Response<PvrProgramIdResponse> response = new AddRecordingRequest(epgId).execute();
				PvrProgramIdResponse body = response.body();
				// A missing response body passes null, which clears any PVR id stored for that
				// program.
				updateProgramPvrId(body != null ? Integer.valueOf(body.getPvrProgramId()) : null);
			}
		}
		// The check runs before the runner, so an invalid id throws straight out of onHandleWork.
		if (epgId == -1L) {
			throw new IllegalStateException("Epg id is not valid");
		}
		// mask 2: the flag argument takes its default value
		BaseIntentService.runActionWithDefaults(this, "cz.o2.o2tv.core.services.RecordingsService.ADD_ACTION",
				false,
				new AddRecordingAction(), 2, null);
	}

	private final void removeAllRecordings() {
		final class RemoveAllRecordingsAction extends Lambda<Unit> implements Function0<Unit> {
			RemoveAllRecordingsAction() {
				super(0);
			}

			@Override
			public Unit invoke()  {
				execute();
				return Unit.INSTANCE;
			}

			public final void execute() {
				// Local-only reset: no server request is made; every program that has a PVR id
				// loses it.
				List<Program> programs = getDatabase().programDao().getPvrPrograms();
				Iterator<Program> iterator = programs.iterator();
				while (iterator.hasNext()) {
					Program program = (Program) iterator.next();
					program.setPvrProgramId(null);
				}
				// Skipping the update for an empty list avoids a needless DAO write.
				if (!programs.isEmpty()) {
					getDatabase().programDao().updatePrograms(programs);
				}
			}
		}

		BaseIntentService.runActionWithDefaults(this, "cz.o2.o2tv.core.services.RecordingsService.REMOVE_ALL_LOCAL_RECORDINGS",
				false,
				new RemoveAllRecordingsAction(), 2, null);
	}

	/**
	 * Needs both ids: the PVR id names the server recording to delete, and the EPG id locates the
	 * local program to clear.
	 */
	private final void removeRecording() {
		final class RemoveRecordingAction extends Lambda<Unit> implements Function0<Unit> {
			RemoveRecordingAction() {
				super(0);
			}

			@Override
			public Unit invoke()  {
				execute();
				return Unit.INSTANCE;
			}

			public final void execute() {
				new RemoveRecordingRequest(pvrProgramId).execute();
				// The local id is cleared after the request whatever its response was.
				updateProgramPvrId(null);
			}
		}
		if (pvrProgramId == -1) {
			throw new IllegalStateException("Pvr program id is not valid");
		}
		if (epgId == -1L) {
			throw new IllegalStateException("Epg id is not valid");
		}
		BaseIntentService.runActionWithDefaults(this, "cz.o2.o2tv.core.services.RecordingsService.REMOVE_ACTION",
				false,
				new RemoveRecordingAction(), 2, null);
	}

	/**
	 * Writes only on change, using null-safe equality: stored 42 and new null updates the row,
	 * stored null and new null writes nothing, and a program missing locally is skipped.
	 */
	private final void updateProgramPvrId(Integer pvrProgramId) {
		Program item = getDatabase().programDao().getProgramByEpgId(epgId);
		if (item != null && !Intrinsics.areEqual(item.getPvrProgramId(), pvrProgramId)) {
			item.setPvrProgramId(pvrProgramId);
			getDatabase().programDao().updateProgram(item);
		}
	}

	@Override
	protected void broadcastSuccess(String action) {
		UserSessionStore.INSTANCE.notifyPortfolioRefreshed();
		super.broadcastSuccess(action);
	}

	@Override
	protected void onHandleWork(Intent intent) {
		if (!super.isSupportedAction(Companion.getActions(), intent)) {
			return;
		}
		// Both fields are reassigned for every intent, so ids from an earlier job never reach a
		// later action; missing extras become -1.
		epgId = intent.getLongExtra("epg_id", -1L);
		pvrProgramId = intent.getIntExtra("pvr_program_id", -1);
		String action = intent.getAction();
		if (action != null) {
			// The switch picks a case by hash, and each case confirms the exact string; unknown
			// actions do nothing.
			switch (action.hashCode()) {
				case -1636121563:
					if (action.equals("cz.o2.o2tv.core.services.RecordingsService.ADD_ACTION")) {
						addRecording();
						break;
					}
					break;
				case 1393076638:
					if (action.equals("cz.o2.o2tv.core.services.RecordingsService.REMOVE_ALL_LOCAL_RECORDINGS")) {
						removeAllRecordings();
						break;
					}
					break;
				case 2000670784:
					if (action.equals("cz.o2.o2tv.core.services.RecordingsService.REMOVE_ACTION")) {
						removeRecording();
						break;
					}
					break;
			}
		}
	}

	public static final class RecordingsServiceCompanion extends ServiceDescriptor {

		@Override
		protected int getJobId() {
			return RecordingsService.requestCode;
		}

		@Override
		protected Class<RecordingsService> getServiceClass() {
			return RecordingsService.serviceClass;
		}

		@Override
		protected List<String> getActions() {
			return RecordingsService.actions;
		}

		/**
		 * Add needs only epg_id; pvr_program_id stays -1, which add never reads.
		 */
		public final void enqueueAddRecording(Context context, long epgId) {
			Intent intent = new Intent(context, RecordingsService.class);
			intent.setAction("cz.o2.o2tv.core.services.RecordingsService.ADD_ACTION");
			intent.putExtras(BundleKt.bundleOf(
					TuplesKt.to("epg_id", Long.valueOf(epgId))
			));
			super.enqueue(context, intent);
		}

		public final void enqueueRemoveRecording(Context context, long epgId, int pvrProgramId) {
			Intent intent = new Intent(context, RecordingsService.class);
			intent.setAction("cz.o2.o2tv.core.services.RecordingsService.REMOVE_ACTION");
			intent.putExtras(BundleKt.bundleOf(
					TuplesKt.to("epg_id", Long.valueOf(epgId)),
					TuplesKt.to("pvr_program_id", Integer.valueOf(pvrProgramId))));
			super.enqueue(context, intent);
		}

		/**
		 * No extras are needed, so both fields become -1 for this action.
		 */
		public final void enqueueRemoveAllRecordings(Context context) {
			Intent intent = new Intent(context, RecordingsService.class);
			intent.setAction("cz.o2.o2tv.core.services.RecordingsService.REMOVE_ALL_LOCAL_RECORDINGS");
			super.enqueue(context, intent);
		}

		private RecordingsServiceCompanion() {
		}

		public RecordingsServiceCompanion(DefaultConstructorMarker marker) {
			this();
		}
	}

	static {
		// Whitelist checked by isSupportedAction before any dispatch.
		actions = CollectionsKt.listOf("cz.o2.o2tv.core.services.RecordingsService.ADD_ACTION",
				"cz.o2.o2tv.core.services.RecordingsService.REMOVE_ACTION",
				"cz.o2.o2tv.core.services.RecordingsService.REMOVE_ALL_LOCAL_RECORDINGS");
	}
}
