/*
 * Drives the updater window. When its HTML form loads, documentOnLoad binds the page elements and
 * starts a thread that builds the update client, wiring its gates, progress bars and end notifier
 * to the view. That thread starts a second thread that records data from each connected smart
 * card's certificates for analytics. The two threads meet through statsSemaphore: the end notifier
 * hides the window and blocks until the statistics thread has finished before closing the view.
 */
package zalmeno.arubakeyverify.updater;

import com.sun.jna.Platform;

import zalmeno.arubakeyverify.updater.utility.ApplyUpdate;
import zalmeno.arubakeyverify.updater.utility.ProgressIndicatorImpl;
import zalmeno.arubakeyverify.updater.utility.Version;
import zalmeno.arubakeyverify.utils.ArubaKeyConstants;
import zalmeno.arubakeyverify.utils.ClientUtils;
import zalmeno.crypto.gui.properties.AppProperties;
import zalmeno.crypto.gui.properties.ClientProperties;
import zalmeno.crypto.gui.utils.CGController;
import zalmeno.desktop.dom.Button;
import zalmeno.desktop.dom.DivContainer;
import zalmeno.desktop.dom.Paragraph;
import zalmeno.desktop.dom.TextArea;

import it.actalis.ellips.capi.core.CapiException;
import it.actalis.ellips.capi.core.Certificate;
import it.actalis.ellips.capi.core.TokenHelper;
import it.actalis.ellips.capi.core.TokenSpi;
import it.actalis.ellips.capi.logging.EllipsLogger;
import it.actalis.ellips.capi.logging.EllipsLoggerFactory;
import it.actalis.pkcs11.CapiPKCS11Exception;
import it.actalis.vol.utils.Constants;
import it.arubapec.armpclient.ARMPClient;
import it.arubapec.armpclient.ARMPClientBuilder;
import it.arubapec.armpclient.analytics.AnalyticsCollector;
import it.arubapec.armpclient.exception.ArubaLicensingException;
import it.arubapec.ca.pkcs11.card.Card;
import it.arubapec.ca.pkcs11.card.CardService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class ArubaKeyUpdaterController extends CGController {

	private static final EllipsLogger logger = EllipsLoggerFactory.getLogger(Constants.CAPI_LOGGER_NAME);

	private static final String UPDATER_HTML = "/UpdaterForm.html";

	/**
	 * Set in documentOnLoad before the client thread starts, because the per-file progress
	 * indicator writes into it.
	 */
	private TextArea textArea;
	
	//Released when the card statistics thread ends; the end-of-update notifier waits on it before closing the view
	private final Semaphore statsSemaphore = new Semaphore(0);
	
	
	public ArubaKeyUpdaterController() {
		super(UPDATER_HTML, new ArrayList<>(), null);
	}

	@Override
	public void refresh() {		
	}

	
	protected void documentOnLoad() {
		Paragraph paragraph = new Paragraph("writeFile", view, false);
		paragraph.setInnerHTML("Scrittura file");
		Button hideButton = new Button("hideButton", view, false);
		// Hide only minimizes the window, while exit ends the process at once, even in the middle
		// of an update.
		hideButton.onClick(hide -> {
			view.minimize(true);			
		});
		Button exitButton = new Button("exitButton", view, false);
		exitButton.onClick(exit -> {
			System.exit(0);
		});
		textArea = new TextArea("textArea", view, false);
		
		DivContainer divAlert = new DivContainer("updaterAlert", view, false);
		
		divAlert.setVisible(false);
		new Thread(this::launchArmp, "ArmpThread").start();
	}

	/**
	 * Derives the install root from BASE_FOLDER: one level up on Windows, two elsewhere. On macOS,
	 * for example, /opt/ak/lib/bin becomes /opt/ak/lib/bin/../.., which resolves to /opt/ak.
	 */
	private void launchArmp(){
		ClientProperties properties = ClientProperties.getInstance();
		String workingDir = properties.get(AppProperties.BASE_FOLDER);
		if(Platform.isWindows())
			workingDir = workingDir + File.separator + "..";
		else
			workingDir = workingDir + File.separator + ".." + File.separator + "..";
		try {
			// The download gate returns true unconditionally, while applying is gated by
			// ApplyUpdate on the view. The total indicator drives the title and main bar, and the
			// current one drives the write bar and text area.
			ARMPClientBuilder clientBuilder = new ARMPClientBuilder(workingDir, "arubakey")
					.setNetworkConfig(properties.getNetworkConfig())
					.setVoucher(ArubaKeyConstants.ARUBAKEY_VOUCHER)
					.setVersion(Version.getVersion())
					.setClassifier(ClientUtils.getClassifier())
					.setDownloadUpdateGate(() -> true)
					.setApplyUpdateGate(new ApplyUpdate(view))
					.setTotalProgressIndicator(new ProgressIndicatorImpl("updaterTitle", "updaterBar", view))
					.setCurrentProgressIndicator(new ProgressIndicatorImpl("updaterWriteBar", view, textArea))
					.setPingOnStart(true)
					.setEndUpdateNotifier(endState -> {
						view.setVisible(false);
						try {
							// The view is hidden before waiting, then closed once statistics are
							// done or the wait is interrupted.
							statsSemaphore.acquire();
						} catch (InterruptedException e1) {
							logger.error(e1.getMessage(), e1);
						}

						view.close();
					});

			final ARMPClient client = clientBuilder.build();

			String workDir = workingDir;
			new Thread(() -> {
				try {
					sendCardStats(client, workDir);
				} catch (Throwable ex) {
					logger.error(ex.getMessage(), ex);
				}finally {
					// Releasing in finally unblocks the end notifier even when collecting
					// statistics throws.
					statsSemaphore.release();
				}
			}, "statsThread").start();

		} catch (ArubaLicensingException e) {
			// If the client cannot be built, the statistics thread never starts and the view is
			// closed directly.
			logger.error("Errore sull'aggiornamento di Aruba Key: " + e.getMessage());
			view.close();
		}
	}
	
	/**
	 * Initializes the analytics store at stats.db in the working directory, keyed by the client's
	 * machine UUID. Then, for each card, it opens a public session and records the ATR message
	 * with each certificate's serial number and expiry. A CapiException on one certificate is
	 * logged and skipped. Other failures abort the loop and reach the catch in the statistics
	 * thread.
	 */
	private void sendCardStats(final ARMPClient client, final String workingDir) throws ArubaLicensingException, CapiException, IOException, CapiPKCS11Exception {
		AnalyticsCollector.inizialize(workingDir + File.separator + "stats.db", workingDir, ClientProperties.getInstance().getNetworkConfig(), client.getMachineUUID(), "ak");
		AnalyticsCollector collector = AnalyticsCollector.getInstance();
		
		List<Card> cards = CardService.getInstance().retrieveCardList();
		for(Card card : cards) {
			TokenSpi token = card.getToken();
			TokenHelper.openPublicSession(token);
			String[] certAliases = TokenHelper.listObjects(token, null, (byte) 18);
			for(String alias : certAliases){
				try { 
					String cert = TokenHelper.getCertificate(token, alias);
					Certificate certificate = new Certificate(cert.getBytes());
					collector.addCardData(card.getAtr().getMessage(), certificate.getSerialNumber().toString(), certificate.getInternalCert().getNotAfter());
				}catch(CapiException ex){
					logger.info(ex.getMessage());
				}
			}
		}
		
		// The five-second pause delays the return, and so the semaphore release, by that long
		// after the cards are read; an interrupt just ends it early.
		try { Thread.sleep(5000);} catch(InterruptedException ex){}
	}
	


}
