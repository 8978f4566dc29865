// Stand-in for the sale web service (SOAP 1.1) that the DealerTopTenParts screen calls. It keeps a
// dealer order history in memory, loaded from stubs/order_history.csv (dealer ID, order type 1
// automatic or 2 manual, product ID, product name, quantity). Start: java stubs/SaleWebService.java
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.function.Function;
import java.util.regex.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;

public class SaleWebService {
    static final List<String[]> history = new ArrayList<>();
    static final Map<String, String> productNames = new HashMap<>();
    static int poNumber;

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Path.of("stubs/order_history.csv"))) {
            String[] row = line.split(",");
            history.add(row);
            productNames.put(row[2], row[3]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        server.createContext("/SaleService.asmx", exchange -> {
            int status = 200;
            String body;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
                Function<String, String> param = name -> request.getElementsByTagNameNS("*", name).item(0).getTextContent();
                String action = exchange.getRequestHeaders().getFirst("SOAPAction").replace("\"", "");
                String method = action.substring(action.lastIndexOf('/') + 1);
                String result = method.equals("TopXproductsInDealerOrder") ? top(param) : save(param);
                body = "<" + method + "Response xmlns=\"" + request.getElementsByTagNameNS("*", method).item(0).getNamespaceURI()
                        + "\"><" + method + "Result>" + escape(result) + "</" + method + "Result></" + method + "Response>";
            } catch (Exception e) {
                status = 500;
                body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(e.toString())
                        + "</faultstring></soap:Fault>";
            }
            byte[] response = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
                    + "http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body + "</soap:Body></soap:Envelope>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(status, response.length);
            exchange.getResponseBody().write(response);
            exchange.close();
        });
        server.start();
        System.out.println("Sale web service stand-in at http://127.0.0.1:8089/SaleService.asmx");
    }

    /** Each product's summed quantity for the dealer and order type (0: both), most ordered first. */
    static synchronized String top(Function<String, String> param) {
        int top = Integer.parseInt(param.apply("Top"));
        String dealerId = param.apply("DealerID"), orderType = param.apply("OrderType");
        Map<String, Integer> quantities = new LinkedHashMap<>();
        for (String[] row : history) {
            if (row[0].equals(dealerId) && (orderType.equals("0") || row[1].equals(orderType))) {
                quantities.merge(row[2], Integer.parseInt(row[4]), Integer::sum);
            }
        }
        StringJoiner json = new StringJoiner(",", "[", "]");
        quantities.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).limit(top).forEach(e ->
                json.add("{\"ProductID\":\"" + e.getKey() + "\",\"ProductName\":\"" + productNames.get(e.getKey())
                        + "\",\"Qty\":" + e.getValue() + "}"));
        return json.toString();
    }

    /** Adds the items, written as [{'ProductID':'12','Qty':'3',...},], as a manual order. */
    static synchronized String save(Function<String, String> param) {
        Matcher item = Pattern.compile("\\{'ProductID':'([^']*)','Qty':'([^']*)'").matcher(param.apply("JSONItemDetails"));
        String dealerId = param.apply("DealerID");
        List<String[]> rows = new ArrayList<>();
        for (int line = 1; item.find(); line++) {
            String productId = item.group(1), quantity = item.group(2);
            String refusal = !productNames.containsKey(productId) ? "product " + productId + " is unknown"
                    : quantity.matches("0*[1-9][0-9]{0,8}") ? null : "quantity " + quantity + " is not a positive whole number";
            if (refusal != null) {
                return "Line " + line + ": " + refusal;
            }
            rows.add(new String[] {dealerId, "2", productId, null, quantity});
        }
        history.addAll(rows);
        return "WEW" + ++poNumber;
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
