/*
 * Background job service that syncs the user's named channel-number lists from the server into
 * local storage, or wipes them. Update fetches the lists and flattens each list's
 * channel-to-number map into DbUserChannelItem rows tagged with the list name. It replaces all
 * stored rows inside one database transaction and broadcasts success itself; a non-successful
 * response broadcasts an error instead. The repository is created lazily from the service's
 * database on first use. API and illegal-state failures are logged at info level through the
 * overridden hooks.
 */
package cz.o2.o2tv.core.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.o2.o2tv.core.models.database.DbUserChannelItem;
import cz.o2.o2tv.carousel2.UserChannelRepository;
import cz.o2.o2tv.core.rest.common.exceptions.ApiException;
import cz.o2.o2tv.core.rest.nangu.requests.GetUserChannelNumbersListsRequest;
import cz.o2.o2tv.core.rest.nangu.responses.UserChannelNumbersListsResponse;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public final class UserChannelService extends BaseIntentService {
	private static int requestCode = 1168;
	public static final UserChannelServiceCompanion companion = new UserChannelServiceCompanion(null);
	private static final List<String> actions;
	private static final Class<UserChannelService> serviceClass = UserChannelService.class;

	/**
	 * Local wipe only; no server request is made.
	 */
	private final void removeUserChannelLists() {
		final class RemoveUserChannelListsAction extends Lambda<Unit> implements Function0<Unit> {
			RemoveUserChannelListsAction() {
				super(0);
			}

			@Override
			public Unit invoke() {
				execute();
				return Unit.INSTANCE;
			}

			public final void execute() {
				getUserChannelItems().clearUserChannels();
			}
		}

		// mask 2: the flag argument takes its default value
		BaseIntentService.runActionWithDefaults(this, "cz.o2.o2tv.core.services.UserChannelService.REMOVE_ACTION",
				false,
				new RemoveUserChannelListsAction(), 2, null);
	}

	/**
	 * Runs through safeExecute and reports its own success or error broadcast, unlike remove,
	 * which uses the base runner.
	 */
	private final void updateUserChannelLists() {
		final class UpdateUserChannelListsAction extends Lambda<Unit> implements Function0<Unit> {
			UpdateUserChannelListsAction() {
				super(0);
			}

			@Override
			public Unit invoke() {
				execute();
				return Unit.INSTANCE;
			}

			public final void execute() {
				Response<UserChannelNumbersListsResponse> response = new GetUserChannelNumbersListsRequest().execute();
				if (response.isSuccessful()) {
					UserChannelNumbersListsResponse body = response.body();
					Map<String, Map<String, Integer>> channels;
					// A null body or null map becomes an empty map, so a successful but empty
					// response clears every stored list and saves nothing.
					if (body == null || (channels = body.getListUserChannelNumbers()) == null) {
						channels = MapsKt.emptyMap();
					}
					// A LinkedHashMap, sized for the number of lists, keeps the lists in the
					// server's iteration order.
					Map<String, List<DbUserChannelItem>> itemsByList = new LinkedHashMap<>(MapsKt.mapCapacity(channels.size()));
					for (Map.Entry<String, Map<String, Integer>> listEntry : channels.entrySet()) {
						String listName = listEntry.getKey();
						Map<String, Integer> channelNumbers = listEntry.getValue();
						List<DbUserChannelItem> listItems = new ArrayList<>(channelNumbers.size());
						for (Map.Entry<String, Integer> channelEntry : channelNumbers.entrySet()) {
							// Example: {"fav": {"a": 1, "b": 2}, "kids": {"c": 5}} yields rows
							// (fav, a, 1), (fav, b, 2) and (kids, c, 5).
							DbUserChannelItem dbUserChannelItem = new DbUserChannelItem(listName, channelEntry.getKey(), ((Number) channelEntry.getValue())
										.intValue());

							listItems.add(dbUserChannelItem);
						}
						itemsByList.put(listEntry.getKey(), listItems);
					}
					// All lists are flattened into one list so the repository saves them in a
					// single call.
					final List<DbUserChannelItem> allItems = new ArrayList<>();
					for (Map.Entry<String, List<DbUserChannelItem>> it : itemsByList.entrySet()) {
						CollectionsKt.addAll(allItems, it.getValue());
					}
					// Clear and save share one transaction, so readers never see the empty state
					// in between, and a failed save leaves the old lists in place.
					getDatabase().runInTransaction(new Runnable() {
						@Override
						public final void run() {
							getUserChannelItems().clearUserChannels();
							getUserChannelItems().saveUserChannels(allItems);
						}
					});
					broadcastSuccess("cz.o2.o2tv.core.services.UserChannelService.UPDATE_ACTION");
				} else {
					// The error broadcast carries no payload, and the stored lists are left
					// untouched.
					broadcastError("cz.o2.o2tv.core.services.UserChannelService.UPDATE_ACTION", null);
				}
			}
		}

		safeExecute("cz.o2.o2tv.core.services.UserChannelService.UPDATE_ACTION",
				false,
				new UpdateUserChannelListsAction());
	}


	/**
	 * Created on first access and cached for this service instance; it needs getDatabase, so it
	 * cannot be built earlier.
	 */
	private final Lazy userChannelItemsRepositoryLazy = LazyKt.lazy(
			new Function0<UserChannelRepository>() {
				@Override
				public final UserChannelRepository invoke() {
					return UserChannelRepository.getInstance(UserChannelService.this.getDatabase());
				}
			}
	);

	private final UserChannelRepository getUserChannelItems() {
		Lazy lazy = this.userChannelItemsRepositoryLazy;
		return (UserChannelRepository) lazy.getValue();
	}

	@Override
	protected void logApiException(String action, ApiException e) {
		// Logs only; the action argument is ignored because this service's messages always concern
		// list syncing.
		Log.i(companion.getTag(), "Api exception " + e + " during syncing user channel lists");
	}

	@Override
	protected void logIllegalState(String action, IllegalStateException e) {
		Log.i(companion.getTag(), "Request is invalid " + e);
	}

	@Override
	protected void onHandleWork(Intent intent) {
		if (!super.isSupportedAction(companion.getActions(), intent)) {
			return;
		}
		// Null-safe comparison, so a null action matches neither branch.
		if (Intrinsics.areEqual(intent.getAction(), "cz.o2.o2tv.core.services.UserChannelService.UPDATE_ACTION")) {
			updateUserChannelLists();
		} else if (Intrinsics.areEqual(intent.getAction(), "cz.o2.o2tv.core.services.UserChannelService.REMOVE_ACTION")) {
			removeUserChannelLists();
		}
	}

	public static final class UserChannelServiceCompanion extends ServiceDescriptor {

		@Override
		protected int getJobId() {
			return UserChannelService.requestCode;
		}

		@Override
		protected Class<UserChannelService> getServiceClass() {
			return UserChannelService.serviceClass;
		}

		@Override
		protected List<String> getActions() {
			return UserChannelService.actions;
		}

		public final void enqueueRemoveUserChannelLists(Context context) {
			Intent intent = new Intent(context, UserChannelService.class);
			intent.setAction("cz.o2.o2tv.core.services.UserChannelService.REMOVE_ACTION");
			super.enqueue(context, intent);
		}

		public final void enqueueUpdateUserChannelLists(Context context) {
			Intent intent = new Intent(context, UserChannelService.class);
			intent.setAction("cz.o2.o2tv.core.services.UserChannelService.UPDATE_ACTION");
			super.enqueue(context, intent);
		}

		private UserChannelServiceCompanion() {
		}

		public UserChannelServiceCompanion(DefaultConstructorMarker marker) {
			this();
		}
	}

	static {
		// Whitelist checked by isSupportedAction; the update and remove actions are the only
		// accepted ones.
		actions = CollectionsKt.listOf("cz.o2.o2tv.core.services.UserChannelService.UPDATE_ACTION",
				"cz.o2.o2tv.core.services.UserChannelService.REMOVE_ACTION");
	}

}
