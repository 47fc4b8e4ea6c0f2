/*
 * Runnable that carries a stored index range and, when run, calls fireContentsChanged on the
 * model; the model posts it through SwingUtilities.invokeLater when called off the event dispatch
 * thread.
 */
package unnamed;

final class ContentsChangedTask3 implements Runnable
{

   private int m_index0;
   private int m_index1;
   private ScreenControlComboModel mWorker;

   ContentsChangedTask3(ScreenControlComboModel worker, int index0, int index1)
   {
      mWorker = worker;
      m_index0 = index0;
      m_index1 = index1;
   }

   public final void run()
   {
      mWorker.fireContentsChanged(m_index0, m_index1);
   }

}
