package jp.torbetra.benkyo;

public class NSNavigationController {
	
	public void popViewControllerAnimated(boolean b) {
	}

	public void popToRootViewControllerAnimated(boolean b) {
		
	}
	
}
