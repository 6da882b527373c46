/**
 * Thread that calls graja on the given gra with the stored int.
 */
class GraClosure2 extends Thread {
	private final gra owner;
	private final int co;

	GraClosure2(gra g, int i) {
		this.owner = g;
		this.co = i;
	}

	public void run() {
		this.owner.graja(this.co);
	}
}
