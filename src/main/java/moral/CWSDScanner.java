/*
 * Drives one network scan at a time for the plugin layer, using the host, scanner URL and metadata
 * handed in at construction. A successful scan() builds a CWSDScanJob whose constructor sends the
 * create-scan-job request. The job's response callbacks then start image retrieval through
 * CFileManager on the thread pool, and relay each stored file to the status listener. Every
 * terminal callback clears mScanJob before notifying the listener. Cancellation and job-id
 * assignment share the scanner's monitor, so a cancel that arrives before the device has assigned
 * a job id is reserved and sent as soon as the id is known.
 */
package moral;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


/**
 * The plugin device.<br>
 *
 */
class CWSDScanner implements IPluginScanner {
	final CWSDHost mHost;
	final CWSDURL mScannerURL;
	/**
	 * The single active job, or null when idle; set by scan() and cleared by clearScanJob(), both
	 * under the scanner's monitor, which is what limits the scanner to one job at a time.
	 */
	private CWSDScanJob mScanJob;
	private final CWSDMetaDataResponse mMetaData;
	final CWSDScannerFormats mScannerFormats;
	final CWSDCreateScanJobRequester mCreateScanJobRequester;
	final CWSDCancelJobRequester mCancelJobRequester;
	/**
	 * In seconds; used for the create and cancel requests and cast to int for image retrieval.
	 */
	final long mTimeout;

	/**
	 * Runs image retrieval and cancel notifications of the file manager.
	 */
	final ExecutorService mThreadPoolExecutor;

	/**
	 * Scan capability.
	 */
	private final IScanCapability mScanCapability;

	CWSDScanner(
			final CWSDHost host,
			final CWSDURL basicScannerURL,
			final CWSDMetaDataResponse metaData,
			final CWSDScannerElementsResponse scannerElements,
			final long timeoutSec) {
		// A cached pool creates threads on demand, so retrieval and cancel notifications do not
		// queue behind each other.
		mThreadPoolExecutor = Executors.newCachedThreadPool();
		mScanJob = null;

		mHost = host;
		mScannerURL = basicScannerURL;
		mMetaData = metaData;
		// One communicator instance is shared by the create and cancel requesters.
		final CWSDHttpCommunicator httpCommunicator = new CWSDHttpCommunicator();
		mCreateScanJobRequester = new CWSDCreateScanJobRequester(httpCommunicator);
		mCancelJobRequester = new CWSDCancelJobRequester(httpCommunicator);
		mTimeout = timeoutSec;

		// Creates scan capability.
		mScanCapability = new CWSDScanCapability(metaData, scannerElements);

		//Creates scanner formats.
		mScannerFormats = new CWSDScannerFormats(scannerElements.formatValues());
	}

	@Override
	public String address() {
		return mHost.hostName();
	}

	@Override
	public synchronized boolean cancel(int scanId) {
		// Returns false without side effects when no job exists, the id does not match, or a
		// cancel was already reserved; for example, with a running job of sequence 5, cancel(7)
		// returns false and the job continues.
		if(mScanJob == null) {
			CLog.w("Scan job is not running.");
			return false;
		}
		if(scanId != mScanJob.sequenceID()) {
			CLog.w("Sequence id is invalid." +
					"Current scan sequence id is " + mScanJob.sequenceID() +
					" and specified id is " + scanId + ".");
			return false;
		}
		if(mScanJob.cancelReserved()) {
			CLog.w("Cancel has already been called.");
			return false;
		}
		mScanJob.cancel(scanId);
		return true;
	}

	@Override
	public IScanCapability capability() {
		return mScanCapability;
	}

	@Override
	public IDeviceAuthentication deviceAuthentication() {
		// A new object is built on each call; it always requires authentication value 1 and
		// ignores any operator credentials passed to it.
		return new IDeviceAuthentication() {
			@Override
			public boolean isCODomainNameRequired() {
				return false;
			}

			@Override
			public int requiredAuthentication() {
				return 1;
			}

			@Override
			public void setOperator(String userName, String password,
					String CO_domainName) {
			}
		};
	}

	@Override
	public EFunctionType functionType() {
		return IPluginScanner.EFunctionType.SCAN_TO_ONESELF;
	}

	@Override
	public String manufacturer() {
		return mMetaData.manufacturer();
	}

	@Override
	public String modelName() {
		return mMetaData.modelName();
	}

	@Override
	public boolean scan(
			final int scanId,
			final CScanParameters scanParameters,
			final IPluginScanStatusListener listener) {
		// Only the overload that takes a timeout starts a job.
		throw new UnsupportedOperationException("WSDPlugin doesn't support this method.");
	}

	@Override
	public synchronized boolean scan(
			final int scanId,
			final CScanParameters scanParameters,
			final IPluginScanStatusListener listener,
			final long timeout_sec) {
		if(mScanJob == null) {
			// The job's constructor already sends the create request, so a true result means the
			// request has been issued, not that scanning has begun.
			mScanJob = new CWSDScanJob(scanId, timeout_sec, listener, scanParameters);
			return true;
		} else {
			CLog.e("annother scan is running.");
			return false;
		}
	}

	@Override
	public String serviceName() {
		return mMetaData.friendlyName();
	}

	/**
	 * Clear scan job that ends. <br>
	 */
	final synchronized void clearScanJob() {
		// Called from the job's terminal callbacks; once it runs, scan() accepts a new job.
		mScanJob = null;
	}

	class CWSDScanJob
	implements CWSDCreateScanJobRequester$IWSDCreateScanJobResponseListener, IFileStoreListener {
		private final int mScanSequenceId;
		private final IPluginScanStatusListener mListener;
		private final CScanParameters mScanParameters;
		private final String mFileFormatForFileStorer;
		private final long mFileTransferTimeout;
		/**
		 * Stays 0 until the device returns a job id; cancel() uses 0 to decide between only
		 * reserving and actually sending the cancel.
		 */
		private int mJobId;
		/**
		 * Set when at least one file has been stored; onFileStoringCompleted uses it to choose
		 * completed or failed.
		 */
		private boolean mFileStored;
		/**
		 * Volatile so that cancelReserved() sees the latest value even when it is read without the
		 * scanner's monitor.
		 */
		private volatile boolean mCancelReserved;

		CWSDScanJob(final int scanSequenceId,
				final long fileTransferTimeout,
				final IPluginScanStatusListener listener,
				final CScanParameters scanParameters) {

			mJobId = 0;
			mFileStored = false;
			mCancelReserved = false;

			mScanSequenceId = scanSequenceId;
			mFileTransferTimeout = fileTransferTimeout;
			// The scanner-side format is derived from the requested format and color mode, and the
			// storer-side format is derived from that result.
			final String fileFormatForScanner = mScannerFormats.fileFormatForScanner(
					scanParameters.fileFormat(), scanParameters.colorMode());
			mFileFormatForFileStorer = CWSDScannerFormats.fileFormatForFileStorer(fileFormatForScanner);
			mListener = listener;
			mScanParameters = scanParameters;
			mCreateScanJobRequester.send(
					mScanSequenceId,
					mScannerURL,
					mScanParameters,
					fileFormatForScanner,
					mTimeout,
					this);
		}

		/**
		 * Occurs when scan job was aborted.
		 *
		 * @param reason
		 */
		final void onScanAborted(final String reason) {
			// The job is cleared before the listener is notified, so a listener that starts a new
			// scan from inside this callback is not rejected.
			clearScanJob();
			mListener.onAborted(mScanSequenceId, reason);
		}

		/**
		 * Occurs when scan job was completed.
		 */
		private void onScanCompleted() {
			clearScanJob();
			mListener.onCompleted(mScanSequenceId);
		}

		/**
		 * Occurs when scan job was failed.
		 *
		 * @param reason
		 */
		final void onScanFailed(final String reason) {
			clearScanJob();
			mListener.onFailed(mScanSequenceId, reason);
		}

		/**
		 * Occurs when scan job was started.
		 */
		private void onScanStarted() {
			// Unlike the other notifications, starting does not clear the job.
			mListener.onStarted(mScanSequenceId);
		}

		void cancel(int scanId) {
			// Locks the outer scanner, the same monitor that guards the job-id assignment in
			// onCreateScanJobResponse, so a reservation cannot slip in between reading and setting
			// mJobId.
			synchronized(CWSDScanner.this) {
				mCancelReserved = true;
				// Without a job id nothing can be sent yet, so the cancel is only recorded;
				// onCreateScanJobResponse sends it once the id arrives.
				if(mJobId == 0) {
					CLog.i("Cancel reserved.");
					return;
				} else {
					mThreadPoolExecutor.execute(CFileManager::cancelScheduled);
					CLog.i("Cancel scheduled.");
					mCancelJobRequester.send(
							scanId, mScannerURL, mJobId, mTimeout,
							new CWSDCancelJobRequester$IWSDCancelJobResponseListener() {
								@Override
								public void onCancelJobFailed(final int classCode, final String message) {
									CLog.i("onCancelJobFailed: " + message);
									// Retrieval is cancelled only on a successful reply or on
									// these two connection messages; any other failure leaves
									// retrieval running.
									if("Could not connect to the device.".equals(message) ||
											"The connection timed out.".equals(message)) {
										mThreadPoolExecutor.execute(CFileManager::cancelRetrieving);
									}
								}

								@Override
								public void onCancelJobResponse(final int httpStatus) {
									CLog.i("onCancelJobResponse: Cancel retrieving image.");
									mThreadPoolExecutor.execute(CFileManager::cancelRetrieving);
								}
							});
				}
			}
		}

		boolean cancelReserved() {
			return mCancelReserved;
		}

		// ==================== IWSDCreateScanJobResponseListener ====================

		@Override
		public void onCreateScanJobFailed(int classCode, String message) {
			CLog.e("CreateScanJobFailed: " + message);
			onScanFailed(message);
		}

		@Override
		public void onCreateScanJobResponse(final int scanId,
				final CWSDCreateScanJobResponse response) {
			// A fault reply fails the scan, with a specific message only for InvalidArgs.
			if(response.faultAction()) {
				final String message;
				if(response.invalidArgs()) {
					CLog.e("CreateScanJobFailed: Fault subcode value is InvalidArgs.");
					message = "Some invalid parameters were specified.";
				} else {
					CLog.e("CreateScanJobFailed: Fault action received form scanner.");
					message = "The operation failed by an unexpected reason.";
				}

				onScanFailed(message);

			} else {
				final String message;
				// A zero job id or a missing token falls through to the generic failure at the end
				// of this method.
				if(response.jobId() == 0) {
					message = "Failed to get job ID.";
				} else if(response.jobToken() == null) {
					message = "Failed to get job token.";
				} else {
					CLog.d("Scan job id is " + response.jobId() + ".");
					onScanStarted();
					synchronized(CWSDScanner.this) {
						mJobId = response.jobId();
						// If a cancel was reserved before the id arrived, the cancel is sent
						// instead of retrieving, and either reply reports the job as aborted.
						if(mCancelReserved) {
							CLog.d("Request cancel before retrieve image.");
							mCancelJobRequester.send(scanId, mScannerURL, mJobId, mTimeout,
									new CWSDCancelJobRequester$IWSDCancelJobResponseListener() {
								@Override
								public void onCancelJobFailed(final int classCode, final String message) {
									CLog.i("onCancelJobFailed: " + message);
									onScanAborted("The job has been canceled.");
								}

								@Override
								public void onCancelJobResponse(final int httpStatus) {
									CLog.i("onCancelJobResponse: Cancel Completed.");
									onScanAborted("The job has been canceled.");
								}
							});
						} else {
							CLog.d("Calling retrieve image. URL=" + mScannerURL.toStringForRetrieveImage());
							// Retrieval runs on the pool with both timeouts cast to int and this
							// job as the file-store listener, so its results arrive through the
							// IFileStoreListener methods below.
							mThreadPoolExecutor.execute(() -> CFileManager.retrieveImage(
									(int)mTimeout,
									(int)mFileTransferTimeout,
									mHost.hostName(),
									mScannerURL.toStringForRetrieveImage(),
									response.jobId(),
									response.jobToken(),
									mScanParameters.fileStoragePath(),
									this));
						}
						// Returning here skips the failure path used for a missing id or token.
						return;
					}
				}
				CLog.e(message);
				// The specific reason is only logged; the listener receives the generic message.
				onScanFailed("The operation failed by an unexpected reason.");
			}
		}

		// ==================== IFileStoreListener ====================

		@Override
		public void onFileStored(String fileKey, String filePath) {
			synchronized(CWSDScanner.this) {
				// Only records that something was stored; it is never reset during the job.
				if(!mFileStored) {
					mFileStored = true;
				}
			}
			// Every stored file is forwarded, tagged with the storer-side format.
			mListener.onFileStored(mScanSequenceId, filePath, mFileFormatForFileStorer);
		}

		@Override
		public void onFileStoringAborted(String fileKey, String cause) {
			onScanAborted(cause);
		}

		@Override
		public synchronized void onFileStoringCompleted(String fileKey) {
			// Completing without any stored file is reported as a failure rather than as
			// completed.
			if(mFileStored) {
				onScanCompleted();
			} else {
				onScanFailed("There is no content on the device.");
			}
		}

		@Override
		public void onFileStoringFailed(String fileKey, final String cause, boolean notifyFailure) {
			synchronized(CWSDScanner.this) {
				// When the failure should be notified and no cancel is pending, the device job is
				// cancelled first, and the scan fails with the storing cause whatever the cancel
				// reply is; otherwise the failure is reported immediately.
				if(notifyFailure && !mCancelReserved) {
					mCancelJobRequester.send(mScanSequenceId, mScannerURL, mJobId,
							mTimeout,
							new CWSDCancelJobRequester$IWSDCancelJobResponseListener() {
								@Override
								public void onCancelJobFailed(final int classCode, final String message) {
									CLog.e("File storing failed and cancel job failed: " +
											cause + " " + message);
									onScanFailed(cause);
								}

								@Override
								public void onCancelJobResponse(final int httpStatus) {
									CLog.e("File storing failed and cancel job responsed: " + cause);
									onScanFailed(cause);
								}
							});
				} else {
					CLog.e("FileStoringFailed: " + cause);
					onScanFailed(cause);
				}
			}
		}

		int sequenceID() {
			return mScanSequenceId;
		}
	}
}
