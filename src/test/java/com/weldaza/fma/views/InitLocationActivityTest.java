/*
 * Drives the change-location flow on one simulated screen. It starts the main screen and checks
 * the first studio's schedule, then opens the picker from the menu and reads every spinner entry.
 * After choosing the second studio, it checks that the new main screen, its schedule and the
 * stored gym id all follow that choice.
 */
package com.weldaza.fma.views;

import android.app.Activity;
import android.view.View;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.views.widgets.SmartSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Changing the studio from the menu: the picker lists the owner's studios, and the chosen one's main screen follows
 * with its own classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = UserSteps.SCREEN)
public class InitLocationActivityTest {

    @Test
    public void changeLocationOpensTheChosenStudioWithItsClasses() throws Exception {
        UserSteps user = new UserSteps();
        MainNavigationActivity main = user.startMainScreen();
        View brisbane = main.findViewById(R.id.fragment_content);
        // The first studio's schedule must finish loading before the null check below, or that
        // check could pass only because nothing had loaded yet.
        UserSteps.await(() -> UserSteps.findText(brisbane, "Adult Ballet Beginner"));
        assertNull(UserSteps.findText(brisbane, "Grace Kim"));

        user.openMenu(main, user.app.getString(R.string.main_navigation_change_location));
        Activity picker = user.follow(InitLocationActivity.class);
        SmartSpinner studio = picker.findViewById(R.id.studio);
        // The expected list starts with the hint row at index 0, followed by the two studios in
        // spinner order, so getCount must be three.
        List<String> studios = new ArrayList<>();
        for (int i = 0; i < studio.getCount(); i++) {
            studios.add(studio.getItemName(i));
        }
        assertEquals(Arrays.asList(user.app.getString(R.string.spinner_studio_hint), "Queensland Ballet", "Queensland Ballet Gold Coast"), studios);

        MainNavigationActivity goldCoast = user.chooseStudio(picker, "Queensland Ballet Gold Coast");
        assertEquals("Queensland Ballet Gold Coast", String.valueOf(goldCoast.getTitle()));
        // the Gold Coast's classes, as the stand-ins list them for its location
        UserSteps.await(() -> UserSteps.findText(goldCoast.findViewById(R.id.fragment_content), "Grace Kim"));
        // The credentials manager's gym id shows that the choice was saved and not just displayed.
        assertEquals("qb-gc", com.weldaza.fma.Application.getInstance().getCredentialsManager().getGymId());
    }
}
