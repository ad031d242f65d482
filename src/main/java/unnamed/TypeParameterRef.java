package unnamed;

import kotlin.reflect.KVariance;
import kotlin.reflect.KType;
import kotlin.reflect.KClassifier;
import kotlin.SinceKotlin;
import java.util.List;

/**
 * Объект, описывающий параметр типа обобщённого объявления
 */
@SinceKotlin(version = "1.1")
public interface TypeParameterRef extends KClassifier {

	/**
	 * Возвращает имя данного параметра типа
	 */
	@NonNullArg
	String getName();

	/**
	 * Возвращает вариантность данного параметра типа
	 */
	@NonNullArg
	KVariance getVariance();

	/**
	 * Возвращает верхние границы этого параметра типа.
	 */
	@NonNullArg
	List<KType> getUpperBounds();

	/**
	 * Проверяет, является ли данный параметер типа {@code reified}-ом.
	 *
	 * @return {@code true}, если данный параметер типа {@code reified}, иначе {@code false}
	 */
	boolean isReified();
}
