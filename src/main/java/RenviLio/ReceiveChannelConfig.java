/*
 * Configuration preset that calls configure with fixed arguments and sets mode 3.
 */
package RenviLio;

class ReceiveChannelConfig extends ConfigurationBase {
   public ReceiveChannelConfig() {
      this.configure(26, 1, false);
      this.mode = 3;
   }
}
