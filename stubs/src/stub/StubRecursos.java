package stub;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/**
 * The public resources: practica_tu_freestyle/datos.php answers the four kinds, accepted ("0") and
 * pending ("1"), from stubs/data/recursos.json; media/obj_<id>.png answers a placeholder picture
 * for each known object. The moderation module changes the same lists.
 */
public class StubRecursos implements ServidorStub.Modulo {

    /** The kinds as datos.php names its lists, and the key of each item's text. */
    public static final String[][] TIPOS = {
            {"palabras", "palabra"}, {"conceptos", "concepto"}, {"objetos", "objeto"}, {"terminaciones", "terminacion"}};

    public static JSONObject datos;

    @Override
    public void registrar() {
        ServidorStub.ruta("/practica_tu_freestyle/datos.php", p -> {
            synchronized (StubRecursos.class) {
                return ServidorStub.Respuesta.json(datos.toJSONString());
            }
        });
        ServidorStub.ruta("/practica_tu_freestyle/media/obj_*", p -> {
            int id;
            try { id = Integer.parseInt(p.ruta.replaceAll(".*obj_(\\d+)\\.png$", "$1")); } catch (Exception e) { id = -1; }
            return buscar("objetos", id) == null ? ServidorStub.Respuesta.estado(404)
                    : ServidorStub.Respuesta.bytes(imagen(new Color(60 + (id * 40) % 190, 120, 200)), "image/png");
        });
    }

    @Override
    public synchronized void reiniciar() {
        try {
            datos = (JSONObject) new JSONParser().parse(ServidorStub.semilla("recursos.json"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized JSONArray lista(String tipo) {
        return (JSONArray) datos.get(tipo);
    }

    public static synchronized JSONObject buscar(String tipo, int id) {
        for (Object o : lista(tipo)) {
            JSONObject item = (JSONObject) o;
            if (Integer.parseInt(item.get("id").toString()) == id) return item;
        }
        return null;
    }

    /** Adds an item of a kind ("palabras"…) with its text; aceptado in the code's encoding. */
    @SuppressWarnings("unchecked")
    public static synchronized JSONObject añadir(String tipo, String clave, String texto, String aceptado) {
        int id = 0;
        for (Object o : lista(tipo)) id = Math.max(id, Integer.parseInt(((JSONObject) o).get("id").toString()));
        JSONObject item = new JSONObject();
        item.put("id", id + 1);
        item.put(clave, texto);
        item.put("aceptado", aceptado);
        lista(tipo).add(item);
        return item;
    }

    /** A plain picture of one colour: a placeholder, in PNG. */
    public static byte[] imagen(Color color) throws Exception {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
