// Stand-in for the managed runtime's peer interface (not served by any registry).
package mono.android;

public interface IGCUserPeer {
  void monodroidAddReference(Object obj);

  void monodroidClearReferences();
}
