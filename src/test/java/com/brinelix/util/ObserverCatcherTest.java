package com.brinelix.util;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObserverCatcherTest {
    @Test
    public void disconnectedObserversMissUpdatesAndReconnectedOnesGetThemAgain() {
        ObserverCatcher catcher = new ObserverCatcher();
        Observable subject = new Observable();
        List<Object> seen = new ArrayList<>();
        catcher.connectAndAdd(subject, (observable, data) -> seen.add(data));

        catcher.disconnectAll();
        subject.notifyObservers("while disconnected");
        catcher.reconnectAll();
        subject.notifyObservers("reconnected");
        catcher.disconnectAll();
        subject.notifyObservers("disconnected again");

        assertEquals(asList("reconnected"), seen);
    }
}
