package unnamed;

import java.awt.Component;

/** An empty component that serves as the target of the MediaTracker in {@link ImageLoader}.
*/
final class TrackerComponent extends Component{
	
}
