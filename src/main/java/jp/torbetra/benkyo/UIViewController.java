/*
 * Base controller that holds parent, root view and navigation controller references; its
 * child-management hooks have empty bodies.
 */
package jp.torbetra.benkyo;

public class UIViewController {
	public UIViewController parentViewController;

	public void addChildViewController(UIViewController childController) {

	}

	public void removeFromParentViewController() {

	}

	public void willMoveToParentViewController(Object parent) {

	}
	public void didMoveToParentViewController(UIViewController parent) {

	}
	public UIView view;
	public NSNavigationController navigationController;
}
