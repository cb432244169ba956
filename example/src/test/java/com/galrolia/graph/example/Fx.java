/*
 * Helpers for tests that start the JavaFX platform once, run code on the FX thread and wait for
 * its result, and send mouse, wheel and key input through a JavaFX Robot into the real event
 * queue. Each input step ends with pause, which sleeps and then waits for an empty runnable on the
 * FX thread, giving events sent earlier time to reach the scene before the test reads it. Uncaught
 * exceptions on the FX thread are collected in FX_ERRORS for the tests to check.
 */
package com.galrolia.graph.example;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Labeled;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.robot.Robot;
import javafx.stage.Window;

/**
 * Drives the real JavaFX event queue with a Robot, as a user's mouse would.
 */
final class Fx {
	/**
	 * Filled by the FX thread's uncaught-exception handler and cleared by the test before each
	 * window opens.
	 */
	static final List<Throwable> FX_ERRORS = new ArrayList<>();
	private static Robot robot;

	private Fx() {
	}

	static void start() {
		// A null robot means this is the first call. Platform.startup may run only once per
		// process.
		if (robot == null) {
			Platform.startup(() -> Thread.currentThread().setUncaughtExceptionHandler((t, e) -> FX_ERRORS.add(e)));
			// Keeps the platform alive when the tests hide every window between tests.
			Platform.setImplicitExit(false);
			// A Robot must be created on the FX thread.
			robot = call(Robot::new);
		}
	}

	static <T> T call(Callable<T> callable) {
		// Must be called off the FX thread, because the runnable is queued behind whatever that
		// thread is running. Failures and a wait of more than 10 s both come back as an
		// IllegalStateException.
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(callable.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		try {
			return result.get(10, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void run(Runnable runnable) {
		call(() -> {
			runnable.run();
			return null;
		});
	}

	/** Lets the events already sent reach the scene. */
	static void pause() {
		// Waits 120 ms, then makes a round trip through the FX queue.
		sleep(120);
		run(() -> {
		});
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Keeps the thread's interrupt flag set for the caller.
			Thread.currentThread().interrupt();
		}
	}

	/** A primary-button mouse event of this type sent to the node itself, in or out of a scene. */
	static void fire(Node node, EventType<MouseEvent> type) {
		// All coordinates are 0 and the click count is 1. Of the flags, only primary-button-down
		// and still-since-press are true.
		run(() -> Event.fireEvent(node, new MouseEvent(type, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
				false, false, false, false, true, false, false, false, false, true, null)));
	}

	static Point2D center(Node node) {
		return call(() -> {
			Bounds b = node.localToScreen(node.getBoundsInLocal());
			return new Point2D(b.getCenterX(), b.getCenterY());
		});
	}

	static Point2D screen(Node node, double x, double y) {
		return call(() -> node.localToScreen(x, y));
	}

	static void move(Point2D p) {
		run(() -> robot.mouseMove(p));
		pause();
	}

	static void press(MouseButton button) {
		run(() -> robot.mousePress(button));
		pause();
	}

	static void release(MouseButton button) {
		run(() -> robot.mouseRelease(button));
		pause();
	}

	static void click(Point2D p, MouseButton button) {
		move(p);
		press(button);
		release(button);
	}

	static void click(Point2D p) {
		click(p, MouseButton.PRIMARY);
	}

	static void drag(Point2D from, Point2D to, MouseButton button) {
		move(from);
		press(button);
		// Moves in four equal steps, each followed by a pause. For example, from (0, 0) to (100,
		// 60) it passes (25, 15), (50, 30), (75, 45) and (100, 60).
		for (int i = 1; i <= 4; i++) {
			move(from.add(to.subtract(from).multiply(i / 4d)));
		}
		release(button);
	}

	static void key(KeyCode key, boolean down) {
		run(() -> {
			if (down) {
				robot.keyPress(key);
			} else {
				robot.keyRelease(key);
			}
		});
		pause();
	}

	/** Two clicks in a row, on the FX thread, without waiting in between. */
	static void robotDoubleClick(MouseButton button) {
		// Must run on the FX thread, inside run, as pansZoomsAndFits does it. No pause separates
		// the clicks.
		robot.mousePress(button);
		robot.mouseRelease(button);
		robot.mousePress(button);
		robot.mouseRelease(button);
	}

	static void scroll(Point2D p, int amount) {
		move(p);
		run(() -> robot.mouseWheel(amount));
		pause();
	}

	/** The labeled node showing this text in the context menu that is open, or null. */
	static Node menuItem(String text) {
		return call(() -> {
			// Looks through every showing ContextMenu for a .menu-item with a label whose text
			// matches exactly, and returns the first such item found.
			for (Window window : Window.getWindows()) {
				if (window instanceof ContextMenu && window.isShowing()) {
					for (Node node : window.getScene().getRoot().lookupAll(".menu-item")) {
						if (node.lookupAll(".label").stream().anyMatch(l -> text.equals(((Labeled) l).getText()))) {
							return node;
						}
					}
				}
			}
			return null;
		});
	}
}
