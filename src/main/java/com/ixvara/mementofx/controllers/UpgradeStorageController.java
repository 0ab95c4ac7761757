/*
 * Shows the user's current plan beside a web view of the server's pricing pages, where toggle
 * buttons switch between the individual and team pages. A listener on the page load worker hides
 * the spinner after each successful load. When the page lands on the order-complete address, it
 * schedules a main controller refresh two seconds later and sends an analytics event.
 * setMainController must be called before that page can load, since the delayed refresh uses
 * mainController.
 */
package com.ixvara.mementofx.controllers;

import com.ixvara.memento.client3.model.UserStorageModel3;
import com.ixvara.mementofx.MementoApp;
import com.ixvara.mementofx.client.MementoAPI;
import com.ixvara.mementofx.ui.theme.MementoTheme;
import com.ixvara.resources.CommonStrings;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.StackPane;
import javafx.scene.web.WebView;
import javafx.util.Duration;

public class UpgradeStorageController extends StackPane implements MainController.IMainControllerChildren {

    public Label currentPlan;
    public Label curentLicense;
    public WebView webView;
    public StackPane webViewStackPane;
    public ProgressIndicator loadProgress;
    public Button goBackButton;

    private MainController mainController;
    public ToggleButton individualButton;
    public ToggleButton teamButton;

    public void init(UserStorageModel3 storage){
        setCurrentPlan(storage);

        loadIndividualPricing();
        if (MementoTheme.isDark()) {
            // In the dark theme a stylesheet is added to the WebView node itself; the user
            // stylesheet on the next line styles the loaded page content.
            webView.getStylesheets().add(getClass().getResource("/css/webview_dark_fix.css").toExternalForm());
        }
        webView.getEngine().setUserStyleSheetLocation(getClass().getResource("/css/webview_engine_style.css").toExternalForm());
        webView.getEngine().getLoadWorker().stateProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == Worker.State.SUCCEEDED) {
                loadProgress.setVisible(false);

                // Exact string equality, so any other address, including one with a query string,
                // does not trigger the refresh.
                if (webView.getEngine().getLocation().equals("https://sites.fastspring.com/storeshop/order/complete")){
                    // subscription completed, refresh to fetch the new storage size
                    new Timeline(new KeyFrame(Duration.millis(2000),
                            ae -> {
                                mainController.refresh(null);
                            })
                    ).play();

                    MementoApp.app.gaEventHit("feature", "subs_completed", null);
                }
            }
        });

        // disable back button when no back history
        goBackButton.disableProperty().bind(webView.getEngine().getHistory().currentIndexProperty().isEqualTo(0));

        individualButton.setOnAction(event -> loadIndividualPricing());
        teamButton.setOnAction(event -> loadTeamPricing());
    }

    public void loadIndividualPricing(){
        // Both pricing URLs are built from the server URL in MementoAPI.GET, with the user name
        // appended as the user parameter.
        webView.getEngine().load(MementoAPI.GET.getMementoServerUrl()+"/pricing/pricing.jsp?user="+MementoAPI.GET.getUserName());
    }
    public void loadTeamPricing(){
        webView.getEngine().load(MementoAPI.GET.getMementoServerUrl()+"/pricing/pricing_teams.jsp?user="+MementoAPI.GET.getUserName());
    }

    public void setCurrentPlan(UserStorageModel3 storage){
        // The plan name comes from the string key "cloud.plan." followed by the plan value,
        // formatted into the upgrade.current_plan text.
        currentPlan.setText(String.format(CommonStrings.getString("upgrade.current_plan"), CommonStrings.getString("cloud.plan."+storage.getPlan())));
    }

    @Override
    public void setMainController(MainController mainController) {
        this.mainController = mainController;
    }

    public void onRefresh(ActionEvent actionEvent) {
        webView.getEngine().reload();
    }

    public void onGoBack(ActionEvent actionEvent) {
        webView.getEngine().getHistory().go(-1);
    }
}
