package stub;

/** Filled by its issue: the server's part for it. */
public class StubTorneos implements ServidorStub.Modulo {

    @Override
    public void registrar() {
    }

    @Override
    public void reiniciar() {
    }
}
