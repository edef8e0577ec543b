/*
 * Wraps a load result as an integer status with optional data and an optional message, and
 * classifies the status: 200–299 is success, 0 is empty, and -1 or 400–599 is an error. Any other
 * status matches none of these. The Companion builds instances, the static methods forward to it,
 * and ResourceObserver dispatches a LiveData value to the matching callback.
 */
package cz.o2.o2tv.config;

import androidx.lifecycle.Observer;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Resource<T> {

	private final T data;

	public static final Resource.Companion Companion = new Resource.Companion();
	private final int status;
	private final String message;

	public final T getData() {
		return data;
	}

	/**
	 * Observer base that routes each Resource to onSuccess, onError or onEmpty by its status. Null
	 * resources and statuses outside the three ranges reach onOtherStatus, which is final and does
	 * nothing.
	 */
	public abstract static class ResourceObserver<T> implements Observer<Resource<? extends T>> {

		@Override
		public final void onChanged(Resource<? extends T> resource) {
			// The three status ranges don't overlap, so at most one of the branches below matches.
			if (resource != null) {
				if (resource.isSuccess()) {
					this.onSuccess((T) resource.getData());
					return;
				}

				if (resource.isError()) {
					// Passes the raw status, for example 404, or -1 for an unknown error.
					this.onError(Resource.getStatus(resource), resource.getMessage());
					return;
				}

				if (resource.isEmpty()) {
					this.onEmpty();
					return;
				}
			}

			this.onOtherStatus(resource);
		}

		public abstract void onSuccess(T data);

		public abstract void onEmpty();

		public abstract void onError(int status, String message);

		public final void onOtherStatus(Resource<? extends T> resource) {
		}
	}

	/**
	 * Static accessor for the private status, used by the observer and the Companion, which hold a
	 * raw Resource.
	 */
	public static final int getStatus(Resource resource) {
		return resource.status;
	}


	public final boolean isSuccess() {
		return Resource.Companion.isSuccessStatus(this.status);
	}


	public final boolean isError() {
		return Resource.Companion.isErrorStatus(this.status);
	}


	public final boolean isEmpty() {
		return Resource.Companion.isEmptyStatus(this.status);
	}

	public final String getMessage() {
		return this.message;
	}

	private Resource(int status, T data, String message) {
		this.status = status;
		this.data = data;
		this.message = message;
	}

	/**
	 * Default-argument constructor: bit 2 of defaultsMask nulls the data and bit 4 nulls the
	 * message. empty() passes 6, which clears both; success() passes 4, which clears only the
	 * message.
	 */
	Resource(int status, Object data, String message, int defaultsMask, DefaultConstructorMarker marker) {
		this(status, (T) ((defaultsMask & 2) != 0 ? null : data), (defaultsMask & 4) != 0 ? null : message);
	}

    /**
     * Marker overload that forwards all three values unchanged; the Companion factories use it to
     * reach the private constructor.
     */
    public Resource(int status, Object data, String msg, DefaultConstructorMarker marker) {
        this(status, (T) data, msg);
    }

	/** Static forms of the Companion's factories, for Kotlin callers. */
	public static <T> Resource<T> success(T data) {
		return Companion.success(data);
	}

	public static <T> Resource<T> empty() {
		return Companion.empty();
	}

	/** Loading is shown as the empty state. */
	public static <T> Resource<T> loading() {
		return Companion.empty();
	}

	/**
	 * Maps to status -1, the unknown-error code.
	 */
	public static <T> Resource<T> error(String msg) {
		return Companion.unknownError(msg);
	}

	/** The original's status and message with other data. */
	public static <T, K> Resource<K> withData(Resource<? extends T> original, K data) {
		return Companion.withData(original, getStatus(original), data, original.getMessage());
	}

	public static final class Companion {
        private Companion() {}

        /**
         * Default-argument bridge: bit 2 takes the original's status, bit 4 drops the data, and
         * bit 8 takes the original's message. For example, mask 10 (2 plus 8) yields the
         * original's status and message with the given data.
         */
        public static Resource withDataDefault(Companion companion, Resource original, int status, Object data, String message, int defaultsMask, Object unused) {
            if ((defaultsMask & 2) != 0) {
                status = getStatus(original);
            }

            if ((defaultsMask & 4) != 0) {
                data = null;
            }

            if ((defaultsMask & 8) != 0) {
                message = original.getMessage();
            }

            return companion.withData(original, status, data, message);
        }

        /**
         * The original is only checked for null; the result is built entirely from the explicit
         * status, data and message.
         */
        public final <T, K> Resource<K> withData(Resource<? extends T> original, int status, K data, String message) {
            Intrinsics.checkParameterIsNotNull(original, "original");
            return Resource.Companion.create(status, data, message);
        }

        /**
         * Bit 2 of defaultsMask replaces the message with null before delegating to error.
         */
        public static Resource errorDefault(Companion companion, int code, String msg, int defaultsMask, Object unused) {
            if ((defaultsMask & 2) != 0) {
                msg = null;
            }

            return companion.error(code, msg);
        }

        public final <T> Resource<T> error(int code, String msg) {
            // -1 is accepted as the unknown-error code, and any other code must lie in 400–599. So
            // error(200, msg) or error(0, msg) throws IllegalArgumentException.
            if (code != -1) {

                if (400 > code || 599 < code) {
                    throw new IllegalArgumentException("Status " + code + " is not 4xx or 5xx");
                }
            }

            return new Resource(code, null, msg, (DefaultConstructorMarker) null);
        }

        public static Resource unknownErrorDefault(Companion companion, String msg, int defaultsMask, Object unused) {
            // Bit 1 of defaultsMask replaces the message with null.
            if ((defaultsMask & 1) != 0) {
                msg = null;
            }

            return companion.unknownError(msg);
        }

        public final <T> Resource<T> unknownError(String msg) {
            return new Resource(-1, null, msg, (DefaultConstructorMarker) null);
        }

        public final boolean isErrorStatus(int status) {
            return status == -1 || 400 <= status && 599 >= status;
        }

        public final boolean isEmptyStatus(int status) {
            return status == 0;
        }

        public final boolean isSuccessStatus(int status) {
            return 200 <= status && 299 >= status;
        }

        public final <T> Resource<T> empty() {
            // Status 0 with mask 6, so data and message are both null whatever is passed.
            return new Resource(0, null, null, 6, null);
        }

        public final <T> Resource<T> create(int status, T data, String msg) {
            return new Resource(status, (T) data, msg, (DefaultConstructorMarker) null);
        }

        public final <T> Resource<T> success(T data) {
            // Status 200 with mask 4, so the message is always null.
            return new Resource(200, (T) data, null, 4, null);
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
